/*
 * Runs SysInfoMain and SSMSystemInfo as child programs with the home folder's bin first on PATH,
 * so their dmidecode calls read that folder's sample machine. Each test checks exit code and
 * printed text: records of one type with one field per line, record picks and filters, the help
 * output, and a full dump of every category.
 */
package com.velvera.ssm.sysinfo.cli;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.velvera.ssm.agent.plugin.systeminfo.SSMSystemInfo;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.Test;

/**
 * SysInfoMain and SSMSystemInfo as programs of the home folder, with its bin (the dmidecode
 * stand-in and its sample machine) first on PATH.
 */
class SysInfoMainTest {

    /** Exit code, then the output. */
    static String[] run(Class<?> aMain, String... aArgs) throws Exception {
        // The child uses this JVM's own java and classpath, so it sees the same classes as the
        // test.
        List<String> cmd = new ArrayList<>(Arrays.asList(new File(System.getProperty("java.home"), "bin/java").getPath(),
                "-cp", System.getProperty("java.class.path"), aMain.getName()));
        cmd.addAll(Arrays.asList(aArgs));
        ProcessBuilder pb = new ProcessBuilder(cmd).redirectErrorStream(true);
        // bin is resolved against the working folder, so the tests must run from the home folder.
        pb.environment().put("PATH", new File("bin").getAbsolutePath() + File.pathSeparator + System.getenv("PATH"));
        Process p = pb.start();
        // Output is read to its end before waiting, so a full pipe cannot block the child.
        String out = new String(p.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        // A child still running after 120 seconds fails here, before exitValue could throw.
        assertTrue(p.waitFor(120, TimeUnit.SECONDS));
        return new String[] { String.valueOf(p.exitValue()), out };
    }

    @Test
    void printsRecordsOfATypeOneFieldPerLine() throws Exception {
        String[] r = run(SysInfoMain.class, "-e", "bios");
        assertEquals("0", r[0]);
        assertTrue(r[1].contains(" Total record count : 1"));
        // Field lines start with three spaces and pad the name before the colon; (?s) lets .* span
        // lines.
        assertTrue(r[1].matches("(?s).*\n   Manufacturer +: American Megatrends Inc\\.\n.*"), r[1]);
        // The ROM size is printed in kB, 32768 for a 32 MB ROM.
        assertTrue(r[1].contains("ROM Size                    : 32768"));
    }

    @Test
    void shortNameWithRecordPickAndFilter() throws Exception {
        // P is a short type name; from the picks 2, x and 9 only record 2 is printed, so the pick
        // that is not a number and the one out of range are both dropped.
        String[] r = run(SysInfoMain.class, "-e", "P", "-n", "2,x,9");
        assertTrue(r[1].contains(" Total record count : 1") && r[1].contains(": CPU2"), r[1]);
        // The filter pair with no '=' is ignored and both other pairs must match, leaving one
        // power supply.
        r = run(SysInfoMain.class, "-e", "psu", "-f", "Location=psu1, Name=PWS-1K22A-1R, x");
        assertTrue(r[1].contains(" Total record count : 1") && r[1].contains(": P1K2200001"), r[1]);
    }

    @Test
    void helpForNoArgumentsHelpAndUnknownType() throws Exception {
        String[] r = run(SysInfoMain.class);
        // No arguments, and -h, print the type list and exit with 1.
        assertEquals("1", r[0]);
        assertTrue(r[1].contains("cs/computersystem") && r[1].contains("psu/powersupply"));
        assertEquals("1", run(SysInfoMain.class, "-e", "bios", "-h")[0]);
        r = run(SysInfoMain.class, "-e", "nosuch");
        // An unknown type exits with 0 but prints only the usage, no records.
        assertEquals("0", r[0]);
        assertTrue(r[1].startsWith("usage: system"));
        assertFalse(r[1].contains("Total record count"));
    }

    @Test
    void systemInfoMainDumpsEveryCategory() throws Exception {
        String out = run(SSMSystemInfo.class)[1];
        // Every SysInfoNameEnum value must appear as a category header in the full dump.
        for (SysInfoNameEnum item : SysInfoNameEnum.values()) {
            assertTrue(out.contains(">> Category[" + item.getValue() + "]"), item.getName());
        }
        assertTrue(out.contains("Location=PSU2"));
        assertTrue(out.contains("Socket Designation=CPU1"));
    }
}
