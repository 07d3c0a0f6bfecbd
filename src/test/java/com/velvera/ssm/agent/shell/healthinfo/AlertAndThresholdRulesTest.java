/*
 * Calls the validators behind HealthShell's import options directly: ConfigValidUtil for alert
 * properties and ThresholdConfigUtil for threshold CSV files. Alert cases start from the bundled
 * polling_default.properties and override a few keys. Threshold cases write a one-row CSV under
 * the standard header, so the row is always reported as row 2. Both validators signal a refusal by
 * throwing, and the tests compare the exception message text exactly.
 */
package com.velvera.ssm.agent.shell.healthinfo;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.velvera.ssm.common.EncryptorUtil;
import com.velvera.ssm.dao.health.vo.ItemBean;

import java.io.File;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;
import java.util.Properties;

import org.junit.jupiter.api.Test;

/**
 * The rules HealthShell -ia applies to alert settings and -it to threshold CSV rows.
 */
class AlertAndThresholdRulesTest {

    /**
     * Loads the packaged defaults, then applies key/value pairs in order, so a key given twice
     * keeps its last value; an odd-length argument list would run past the end.
     */
    private static Properties alert(String... aKeyValues) throws Exception {
        Properties p = new Properties();
        try (InputStream in = AlertAndThresholdRulesTest.class.getResourceAsStream("/polling_default.properties")) {
            p.load(in);
        }
        for (int i = 0; i < aKeyValues.length; i += 2) {
            p.setProperty(aKeyValues[i], aKeyValues[i + 1]);
        }
        return p;
    }

    /**
     * Returns the refusal message, failing the test if validation succeeds.
     */
    private static String refused(String... aKeyValues) {
        return assertThrows(Exception.class, () -> ConfigValidUtil.validConfigFormat(alert(aKeyValues))).getMessage();
    }

    /**
     * Smallest set of mail keys that validates, with two comma-separated recipients.
     */
    private static final String[] MAIL = { "mail", "true", "to", "ops@example.com,dev@example.com", "from", "agent@example.com", "smtp", "127.0.0.1" };
    /**
     * Smallest set of v3 trap keys that validates: SHA256 authentication and AES privacy with
     * passwords of 8 or more characters.
     */
    private static final String[] V3 = { "trap", "true", "trapreceiver", "127.0.0.1/1162", "trapversion", "SNMPv3 Trap", "trapuser", "ops",
        "authprotocol", "SHA256", "authpassword", "authpass1", "privprotocol", "AES", "privpassword", "privpass1" };

    /**
     * Appends the extra pairs after the base ones, so alert() applies them last and they override;
     * e.g. with(MAIL, "to", "ops@example") leaves to=ops@example.
     */
    private static String[] with(String[] aBase, String... aMore) {
        String[] all = java.util.Arrays.copyOf(aBase, aBase.length + aMore.length);
        System.arraycopy(aMore, 0, all, aBase.length, aMore.length);
        return all;
    }

    @Test
    void switchesAndIntervals() throws Exception {
        Properties p = new Properties();
        // Properties without a polling key are refused outright.
        assertEquals("The polling can not be found.", assertThrows(Exception.class, () -> ConfigValidUtil.validConfigFormat(p)).getMessage());
        // With polling=false the result holds only polling=false, and other keys are not checked,
        // so mail=bad passes.
        assertEquals("{polling=false}", ConfigValidUtil.validConfigFormat(alert("polling", "false", "mail", "bad")).toString());
        // The minimum is 3 seconds: 2 is refused, and the end-to-end test runs with 3.
        assertEquals("The pollinginterval must be larger than 2 seconds.", refused("pollinginterval", "2"));
        assertEquals("The pollinginterval is not a valid integer value.", refused("pollinginterval", "5s"));
        assertEquals("The log is not a valid value.", refused("log", "yes"));
        // Boolean values are accepted in any case and come back lowercase.
        assertEquals("true", ConfigValidUtil.validConfigFormat(alert("log", "TRUE")).getProperty("log"));
    }

    @Test
    void mailSettings() throws Exception {
        assertEquals("The to is not valid email format.", refused(with(MAIL, "to", "ops@example")));
        assertEquals("The encryption is not valid value.(Must be None, SSL or TLS)", refused(with(MAIL, "encryption", "STARTTLS")));
        // Authentication needs both a username and a password; here only the password is given.
        assertEquals("The value of username can not be empty.", refused(with(MAIL, "authentic", "true", "password", "mailpass1")));
        Properties valid = ConfigValidUtil.validConfigFormat(alert(with(MAIL, "authentic", "true", "username", "ops", "password", "mailpass1")));
        assertEquals("ops@example.com,dev@example.com", valid.getProperty("to"));
        // The returned password is encoded, and decoding it gives back the plain text that was
        // passed in.
        assertEquals("mailpass1", EncryptorUtil.decode(valid.getProperty("password")));
    }

    @Test
    void trapSettings() throws Exception {
        // An octet above 255 is refused, and so is a port above 65535 in the host/port form.
        assertEquals("The trapreceiver is not valid IP format.", refused("trap", "true", "trapreceiver", "300.1.1.1"));
        assertEquals("The trapreceiver is not valid IP format.", refused("trap", "true", "trapreceiver", "127.0.0.1/70000"));
        assertEquals("The trapreceiver can not be empty value.", refused("trap", "true"));
        // A host name is accepted as receiver; with the default trap version the v3-only trapuser
        // is blanked.
        Properties v1 = ConfigValidUtil.validConfigFormat(alert("trap", "true", "trapreceiver", "trap.example.com", "trapuser", "ops"));
        assertEquals("", v1.getProperty("trapuser"));
        assertEquals("The trapversion is not valid value.(Must be SNMPv1 Trap or SNMPv3 Trap)", refused(with(V3, "trapversion", "SNMPv2c Trap")));
        // "short" has 5 characters, below the 8-character minimum.
        assertEquals("An authentication key must be 8 to 128 characters in length.", refused(with(V3, "authpassword", "short")));
        assertEquals("The authprotocol is not valid value.(Must be None, SHA224, SHA256, SHA384 or SHA512)", refused(with(V3, "authprotocol", "MD5")));
        // A key together with protocol None is refused rather than ignored, for authentication and
        // for privacy alike.
        assertEquals("Cannot set authentication key if authentication protocol is None.", refused(with(V3, "authprotocol", "None")));
        assertEquals("Cannot set encryption key if encryption protocol is None.", refused(with(V3, "privprotocol", "None")));
        Properties v3 = ConfigValidUtil.validConfigFormat(alert(V3));
        assertEquals("privpass1", EncryptorUtil.decode(v3.getProperty("privpassword")));
        // A blank trapengineid is filled in with at least 10 lowercase hex digits.
        assertTrue(v3.getProperty("trapengineid").matches("[0-9a-f]{10,}"), v3.getProperty("trapengineid"));
    }

    /**
     * The header is row 1, so the single data row is reported as row 2.
     */
    private static String csvRefused(String aRow) throws Exception {
        File f = File.createTempFile("threshold", ".csv");
        f.deleteOnExit();
        Files.write(f.toPath(), ("Key,Type,IsMonitored,Name,HighLimit,LowLimit,Reading\n" + aRow + "\n").getBytes(StandardCharsets.UTF_8));
        return assertThrows(Exception.class, () -> ThresholdConfigUtil.validFormat(f)).getMessage();
    }

    @Test
    void thresholdRows() throws Exception {
        // Six values against seven header columns.
        assertEquals("Missing attribute values in row 2", csvRefused("10,1,true,\"FAN1\",,700"));
        assertEquals("The IsMonitored of 'FAN1' only allows boolean value in row 2", csvRefused("10,1,yes,\"FAN1\",,700,4200"));
        // For fan rows (type 1) only a low limit is allowed, and it must be at least 1, so 0.5
        // fails.
        assertEquals("The HighLimit of 'FAN1' only allows empty value in row 2", csvRefused("10,1,true,\"FAN1\",9000,700,4200"));
        assertEquals("The LowLimit of 'FAN1' must be at least 1 in row 2", csvRefused("10,1,true,\"FAN1\",,0.5,4200"));
        // For voltage rows, HighLimit 10.8 below LowLimit 13.2 is refused.
        assertEquals("The HighLimit of '12V' must be bigger than LowLimit in row 2", csvRefused("20,2,true,\"12V\",10.8,13.2,12.1"));
        // Temperature limits must lie between 0 and 120, so 130 fails.
        assertEquals("The HighLimit of 'CPU1 Temp' must be between 0 and 120 in row 2", csvRefused("1,3,true,\"CPU1 Temp\",130,,45"));
        // Chassis rows (type 4) take no low limit.
        assertEquals("The LowLimit of 'Chassis Intru' only allows empty value in row 2", csvRefused("30,4,true,\"Chassis Intru\",,1,0"));

        File f = File.createTempFile("threshold", ".csv");
        f.deleteOnExit();
        // A valid row parses into one bean; FALSE is read as false, so case does not matter.
        Files.write(f.toPath(), "Key,Type,IsMonitored,Name,HighLimit,LowLimit,Reading\n20,2,FALSE,\"12V\",13.5,10.5,12.1\n".getBytes(StandardCharsets.UTF_8));
        List<ItemBean> beans = ThresholdConfigUtil.validFormat(f);
        assertEquals(1, beans.size());
        assertEquals("12V", beans.get(0).getName());
        assertEquals(13.5, beans.get(0).getHighLimit());
        assertEquals(false, beans.get(0).isMonitored());
    }
}
