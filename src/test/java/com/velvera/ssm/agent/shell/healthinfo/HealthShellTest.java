/*
 * Runs HealthShell as its own JVM against a temporary copy of the home folder, in which a real
 * agent is started through startAgent.sh on a free port, and checks the console output, exit codes
 * and files each option produces. startAgent builds the copy, rewrites the port in agent.cfg, runs
 * the start script and waits until that port accepts connections. stopAgent runs stopAgent.sh
 * after all tests. Every process is started through builder, which puts the copy's bin folder
 * first on PATH. All tests share the one agent and the copy's files, so a test that changes a file
 * or restarts the agent leaves it usable for the next.
 */
package com.velvera.ssm.agent.shell.healthinfo;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.velvera.ssm.agent.AgentProcess;

import java.io.File;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * HealthShell as a program, in a copy of the home folder whose agent was started the README way
 * (startAgent.sh, which writes ssmagent.pid).
 */
class HealthShellTest {
    /**
     * Temporary home folder, made in startAgent and used as the working directory of the agent and
     * of every shell run.
     */
    private static Path sDir;
    /**
     * Free port written into the copy's agent.cfg; awaitAgent polls it to know the agent is up.
     */
    private static int sPort;

    /**
     * Files.walk yields a directory before its contents, so each folder is created before the
     * files under it; the root maps to aTo itself because its relative path is empty.
     * COPY_ATTRIBUTES keeps the scripts' permission bits.
     */
    private static void copy(Path aFrom, Path aTo) throws Exception {
        try (Stream<Path> files = Files.walk(aFrom)) {
            for (Path p : (Iterable<Path>) files::iterator) {
                Files.copy(p, aTo.resolve(aFrom.relativize(p).toString()), StandardCopyOption.REPLACE_EXISTING, StandardCopyOption.COPY_ATTRIBUTES);
            }
        }
    }

    /**
     * Whole file as UTF-8 text.
     */
    private static String read(Path aFile) throws Exception {
        return new String(Files.readAllBytes(aFile), StandardCharsets.UTF_8);
    }

    /**
     * Literal replacement of every occurrence, rewriting the whole file; if aFrom is absent the
     * file is written back unchanged and no error is raised.
     */
    private static void replace(Path aFile, String aFrom, String aTo) throws Exception {
        Files.write(aFile, read(aFile).replace(aFrom, aTo).getBytes(StandardCharsets.UTF_8));
    }

    /**
     * Standard error is merged into standard output, so the tests' text checks see messages from
     * both.
     */
    private static ProcessBuilder builder(Path aDir, String... aCmd) {
        ProcessBuilder pb = new ProcessBuilder(aCmd).directory(aDir.toFile()).redirectErrorStream(true);
        pb.environment().put("PATH", aDir.resolve("bin") + File.pathSeparator + System.getenv("PATH"));
        return pb;
    }

    /** Exit code, then the output, of HealthShell run in aDir. */
    private static String[] shell(Path aDir, String... aArgs) throws Exception {
        // Uses the running test JVM's java and the libs jars through a classpath wildcard; libs is
        // resolved against the test's own working directory, not aDir.
        List<String> cmd = new ArrayList<>(Arrays.asList(new File(System.getProperty("java.home"), "bin/java").getPath(), "-cp",
                new File("libs").getAbsolutePath() + File.separator + "*", HealthShell.class.getName()));
        cmd.addAll(Arrays.asList(aArgs));
        Process p = builder(aDir, cmd.toArray(new String[0])).start();
        // All output is read to end of stream before waiting, so the child can't stall on a full
        // pipe; the 120 s wait then only covers exit.
        String out = new String(p.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        assertTrue(p.waitFor(120, TimeUnit.SECONDS));
        // Index 0 is the exit code as text (for example "2" for a failed threshold import), index
        // 1 the output.
        return new String[] { String.valueOf(p.exitValue()), out };
    }

    private static String shell(String... aArgs) throws Exception {
        return shell(sDir, aArgs)[1];
    }

    /**
     * Up to 300 connection tries with 200 ms pauses, about a minute in all; returns at the first
     * accepted connection, and after the last try it returns without raising anything.
     */
    private static void awaitAgent() throws Exception {
        for (int i = 0; i < 300; i++) {
            try (Socket s = new Socket("127.0.0.1", sPort)) {
                return;
            } catch (Exception e) {
                Thread.sleep(200);
            }
        }
    }

    @BeforeAll
    static void startAgent() throws Exception {
        sDir = Files.createTempDirectory("shell");
        for (String d : new String[] { "config", "bin", "BIOS" }) {
            // config, bin and BIOS are copied because the tests change files in them.
            copy(new File(d).toPath(), sDir.resolve(d));
        }
        for (String f : new String[] { "startAgent.sh", "stopAgent.sh", "wrapper-ssmagent-linux.conf", "version.agent.properties" }) {
            Files.copy(new File(f).toPath(), sDir.resolve(f), StandardCopyOption.COPY_ATTRIBUTES);
        }
        for (String l : new String[] { "libs", "plugins" }) {
            // libs and plugins are linked rather than copied, so the copy uses the jars under the
            // test's working directory.
            Files.createSymbolicLink(sDir.resolve(l), new File(l).getAbsoluteFile().toPath());
        }
        sPort = AgentProcess.freePort();
        Path cfg = sDir.resolve("config/agent.cfg");
        // Multi-line regex: on every line that starts with optional spaces, "port" and spaces, the
        // number is replaced and the $1 prefix kept; "  port 8000" becomes "  port 51234" if sPort
        // is 51234.
        Files.write(cfg, read(cfg).replaceAll("(?m)^(\\s*port\\s+)\\d+", "$1" + sPort).getBytes(StandardCharsets.UTF_8));
        // The start script must exit 0; awaitAgent then covers the time until the agent listens.
        assertEquals(0, builder(sDir, "sh", "startAgent.sh").start().waitFor());
        awaitAgent();
    }

    @AfterAll
    static void stopAgent() throws Exception {
        // The stop script's exit code is not checked.
        builder(sDir, "sh", "stopAgent.sh").start().waitFor();
    }

    @Test
    void monitoredItemsOnceAndEveryInterval() throws Exception {
        String out = shell();
        // No option prints the items once; (?s) lets .* span lines, and each row is name, high
        // limit, low limit.
        assertTrue(out.matches("(?s).*\nCPU1 Temp +90 C +45 C .*\nFAN1 +700 RPM +4200 RPM .*"), out);
        // The -e row is compared with its exact column spacing.
        assertTrue(shell("-e").contains("12V                            13.2 V      10.8 V      12.1 V"));
        File log = sDir.resolve("interval.log").toFile();
        // Runs -i 1 in the background with output going to interval.log, kills it after 8 s, and
        // counts the prints: three prints split into four parts, so more than two parts means at
        // least two prints.
        Process p = builder(sDir, new File(System.getProperty("java.home"), "bin/java").getPath(), "-cp",
                new File("libs").getAbsolutePath() + File.separator + "*", HealthShell.class.getName(), "-i", "1")
                .redirectOutput(log).start();
        Thread.sleep(8000);
        p.destroy();
        out = read(log.toPath());
        assertTrue(out.split("\nCPU1 Temp ").length > 2, out);
    }

    @Test
    void resetChassisIntrusionAndRedetect() throws Exception {
        Path bmc = sDir.resolve("config/bmc-standin.properties");
        // Puts the chassis sensor of the copy's BMC file into the intruded state; -r must write it
        // back to the ok line.
        replace(bmc, "sensor.30=Chassis Intru|CHASSIS|0|0|0|ok", "sensor.30=Chassis Intru|CHASSIS|1|0|0|cr");
        assertTrue(shell("-r").contains("Switch [Chassis Intrusion] is reset successfully."));
        assertTrue(read(bmc).contains("sensor.30=Chassis Intru|CHASSIS|0|0|0|ok"));

        // The pid file is read before -rd so the agent's restart shows as a changed pid;
        // awaitAgent then waits for the new agent before later tests run.
        String pid = read(sDir.resolve("ssmagent.pid"));
        assertTrue(shell("-rd").contains("Monitored items have been detected."));
        assertNotEquals(pid, read(sDir.resolve("ssmagent.pid")), "the agent was restarted");
        awaitAgent();
    }

    /** The SNMP part a row belongs to: 100.1.N, or 2 for the sensor rows. */
    private static String part(String aRow) {
        // Splits on dots and commas: "100.1.7.1.1.1,integer,1" gives part "7",
        // "2.1.1.1.1.2.1,string,CPU1 Temp" gives "2".
        String[] c = aRow.split("[.,]");
        return c[0].equals("100") ? c[2] : c[0];
    }

    @Test
    void snmpDumpSortedByOid() throws Exception {
        // Keeps only lines shaped as OID, word type and value, dropping any other text the shell
        // prints.
        List<String> rows = Arrays.stream(shell("-d").split("\n")).filter(l -> l.matches("[0-9.]+,\\w+,.*")).collect(Collectors.toList());
        assertTrue(rows.contains("100.1.7.1.1.1,integer,1") && rows.contains("2.1.1.1.1.2.1,string,CPU1 Temp"), rows.toString());
        // core count 12 and thread count 24 of the sample machine
        assertTrue(rows.contains("100.1.2.1.11.1,integer,12") && rows.contains("100.1.2.1.12.1,integer,24"), rows.toString());
        // Only neighbours within the same part are compared with OidComparator; the order between
        // parts is not checked.
        for (int i = 1; i < rows.size(); i++) {
            String a = rows.get(i - 1);
            String b = rows.get(i);
            if (part(a).equals(part(b))) {
                assertTrue(new OidComparator().compare(a, b) <= 0, a + " before " + b);
            }
        }
        Path file = sDir.resolve("dump.txt");
        // -f writes the same rows to the named file; -t with a plugin name limits the dump, and an
        // unknown name is reported.
        assertTrue(shell("-f", file.toString()).contains("The format of snmp message had been created in " + file));
        assertTrue(read(file).contains("100.1.7.1.1.1,integer,1\n"));
        assertTrue(shell("-t", "os").contains("\n100.1.7.1.1.1,integer,1\n100.1.7.1.2.1,string,"));
        assertTrue(shell("-t", "nosuch").contains("Invalid Plugin : nosuch"));
    }

    @Test
    void alertImportAndThresholdFiles() throws Exception {
        Path polling = sDir.resolve("config/polling.properties");
        Path alert = sDir.resolve("alert.properties");
        // Builds an alert file from the live polling.properties with mail turned on and the empty
        // to, from and smtp keys filled in.
        Files.write(alert, read(polling).replace("mail=false", "mail=true").replace("to=\n", "to=ops@example.com\n")
                .replace("from=\n", "from=agent@example.com\n").replace("smtp=\n", "smtp=mail.example.com\n").getBytes(StandardCharsets.UTF_8));
        replace(alert, "pollinginterval=60", "pollinginterval=2");
        // An interval of 2 is refused and nothing is merged into polling.properties; 30 is then
        // accepted and merged.
        assertTrue(shell("-ia", alert.toString()).contains("Invalid Message : The pollinginterval must be larger than 2 seconds."));
        assertTrue(read(polling).contains("mail=false"), "nothing merged");
        replace(alert, "pollinginterval=2", "pollinginterval=30");
        assertTrue(shell("-ia", alert.toString()).contains("Alert configuration is imported successfully !"));
        assertTrue(read(polling).contains("to=ops@example.com") && read(polling).contains("pollinginterval=30"));
        // -sc prints the merged keys in this order.
        assertTrue(shell("-sc").contains("mail=true\nto=ops@example.com\nsmtp=mail.example.com\n"));

        // -et writes thresholdConfig.csv into the working directory; the CPU1 Temp high limit is
        // changed from 90.0 to 85.0 and imported with -it, which exits "0" and shows up in the
        // next listing.
        assertTrue(shell("-et").contains("thresholdConfig.csv has been created"));
        Path csv = sDir.resolve("thresholdConfig.csv");
        replace(csv, "\"CPU1 Temp\",90.0,", "\"CPU1 Temp\",85.0,");
        assertEquals("0", shell(sDir, "-it", csv.toString())[0]);
        assertTrue(shell().matches("(?s).*\nCPU1 Temp +85 C +45 C .*"));
        replace(csv, "\"CPU1 Temp\",85.0,", "\"CPU1 Temp\",abc,");
        // A non-numeric limit makes -it exit "2" and name the column, item and CSV row; -rt then
        // brings back the 90 C default.
        String[] r = shell(sDir, "-it", csv.toString());
        assertEquals("2", r[0]);
        assertTrue(r[1].contains("The HighLimit of 'CPU1 Temp' only allows numeric value in row 2"), r[1]);
        assertTrue(shell("-rt").contains("Threshold configuration is reset to default."));
        assertTrue(shell().matches("(?s).*\nCPU1 Temp +90 C +45 C .*"));
    }

    @Test
    void powerKeysVersionKcsHelpAndFlash() throws Exception {
        // -reboot with a 30 delay and -abort both run shutdown through PATH, where the copy's bin
        // comes first; the log must hold the reboot call and the cancel.
        assertTrue(shell("-reboot", "-dt", "30").contains("Command has been fired."));
        assertTrue(shell("-abort").contains("Command has been fired."));
        String log = read(sDir.resolve("logs/shutdown.log"));
        assertTrue(log.contains("shutdown -r ") && log.contains("shutdown -c"), log);
        // On this sample machine -pk prints only the table header and its rule.
        String out = shell("-pk");
        assertTrue(out.trim().endsWith("Product Key Name    Creation Date                    Invoice Number    Property  \n"
                + "--------------------------------------------------------------------------------"), out);
        assertTrue(shell("-v").contains("\n3.0.0 build."));
        assertTrue(shell("-k").contains("The KCS is available."));
        out = shell("-h");
        assertTrue(out.contains("-k,--kcs") && out.contains("-sc,--showAlert") && out.contains("-t,--type <arg>"), out);
        // A three-byte ROM file is enough for -flash to report success.
        Path rom = Files.write(sDir.resolve("X11.rom"), "rom".getBytes(StandardCharsets.UTF_8));
        out = shell("-flash", rom.toString());
        assertTrue(out.contains("No error.") && out.contains("Please restart your system to apply BIOS changes."), out);
    }

    @Test
    void refusedWithoutRunningAgent() throws Exception {
        // A fresh empty folder has no running agent: -d is refused, while -k runs without the
        // agent.
        Path empty = Files.createTempDirectory("noagent");
        assertTrue(shell(empty, "-d")[1].contains("ssmagent service must be available first."));
        assertFalse(shell(empty, "-k")[1].contains("must be available"), "-k needs no agent");
    }
}
