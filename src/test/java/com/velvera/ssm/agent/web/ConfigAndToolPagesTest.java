/*
 * Signs in once and drives the alert, monitored-item, power, flash BIOS, report and
 * troubleshooting pages through one WicketTester over the application bean of SSMAgentWeb.xml,
 * with the SD5 config platform initialised from agent.cfg first so an agent object exists for the
 * plugin execution context. The files in CHANGED are read before any test and written back, or
 * deleted if they were absent, after all. Tests share the session and the real files under the
 * working directory. Loopback receivers check the mail and trap the alert page sends, and the
 * shutdown log checks power and flash commands.
 */
package com.velvera.ssm.agent.web;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assumptions.assumeTrue;

import com.velvera.ssm.agent.plugin.notification.NotificationPlugin;
import com.velvera.ssm.agent.web.troubleshooting.DownloadAllLogPage;
import com.velvera.ssm.agent.web.troubleshooting.TroubleshootingPage;
import com.velvera.ssm.common.Consts;
import com.velvera.ssm.common.io.FileUtil;
import com.velvera.ssm.config.agent.SD5ConfigPlatform;
import com.velvera.ssm.config.agent.SSMAgentConfigFactory;
import com.velvera.ssm.config.parser.ErrorCollector;
import com.velvera.ssm.dao.bios.IFlashBIOS;
import com.velvera.ssm.dao.bios.IFlashBIOSFactory;
import com.velvera.ssm.dao.health.IMonitorItem;
import com.velvera.ssm.dao.health.vo.ItemBean;
import com.velvera.ssm.model.agent.IAgentObject;
import com.velvera.ssm.model.plugin.internal.PluginExecutionContextImp;
import com.velvera.ssm.tasks.CmdFutureTask;
import com.velvera.ssm.web.behavior.AjaxDownloadBehavior;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CompletableFuture;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import org.apache.wicket.Component;
import org.apache.wicket.MarkupContainer;
import org.apache.wicket.ajax.AbstractDefaultAjaxBehavior;
import org.apache.wicket.ajax.AjaxRequestTarget;
import org.apache.wicket.authroles.authentication.AuthenticatedWebSession;
import org.apache.wicket.feedback.FeedbackMessage;
import org.apache.wicket.markup.html.basic.Label;
import org.apache.wicket.markup.html.form.FormComponent;
import org.apache.wicket.util.tester.FormTester;
import org.apache.wicket.util.tester.WicketTester;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.springframework.context.support.ClassPathXmlApplicationContext;

/**
 * The alert, monitored-item, power, flash BIOS, report and troubleshooting pages over the real web application, its
 * Spring context and the agent's actions, then their form rules.
 */
public class ConfigAndToolPagesTest {
    /**
     * Alert settings file that the alert page saves and the test reads back.
     */
    static final Path POLLING = Paths.get("config/polling.properties");
    /** The settings the pages change, put back afterwards for the other tests of this home folder. */
    static final Path[] CHANGED = { POLLING, Paths.get("config/ipmi-sensors.cfg"), Paths.get("config/bmc-standin.properties"),
            Paths.get("config/storageconfig.xml"), Paths.get("config/lsiraidconfig.xml") };
    static ClassPathXmlApplicationContext ctx;
    /**
     * One slot per CHANGED entry; null marks a file that didn't exist, which stop then deletes.
     */
    static byte[][] saved = new byte[CHANGED.length][];
    /**
     * Shared by all tests, so the signed-in session carries over; each test starts its own page.
     */
    static WicketTester tester;

    @BeforeAll
    static void start() throws Exception {
        for (int i = 0; i < CHANGED.length; i++) {
            saved[i] = Files.exists(CHANGED[i]) ? Files.readAllBytes(CHANGED[i]) : null;
        }
        // The platform must be initialised before its model context is asked for agents; the first
        // agent object is used throughout.
        SD5ConfigPlatform.get().init(new SSMAgentConfigFactory("config/agent.cfg"), new ErrorCollector());
        IAgentObject agent = SD5ConfigPlatform.get().getModelContext().getObjects(IAgentObject.class).get(0);
        ctx = new ClassPathXmlApplicationContext("SSMAgentWeb.xml");
        // The execution context is set on the application bean before the tester is built over it.
        ctx.getBean(SSMAgentApplication.class).setPluginExecutionContext(new PluginExecutionContextImp(agent));
        tester = new WicketTester(ctx.getBean(SSMAgentApplication.class), new File("WebContent").getAbsolutePath());
        tester.getApplication().getRequestCycleSettings().setGatherExtendedBrowserInfo(false);
        ((AuthenticatedWebSession) tester.getSession()).signIn("ADMIN", "QURNSU4y");
    }

    @AfterAll
    static void stop() throws Exception {
        // Put back before the tester and context close, so the other tests of the home folder find
        // the original settings.
        for (int i = 0; i < CHANGED.length; i++) {
            if (saved[i] != null) {
                Files.write(CHANGED[i], saved[i]);
            } else {
                Files.deleteIfExists(CHANGED[i]);
            }
        }
        new NotificationPlugin().dispose(); // the alert save started the polling job in this JVM
        tester.destroy();
        ctx.close();
        // && binds tighter than ||, so the last alternative matches only SD5_NAME_ names ending in
        // .zip; Eventlog and SysInfo entries match on their names alone.
        for (File f : new File(".").listFiles((d, n) -> n.startsWith("Eventlog") || n.equals("SysInfo")
                || n.startsWith(Consts.SD5_NAME + "_") && n.endsWith(".zip"))) {
            f.delete();
        }
        Files.deleteIfExists(Paths.get("archive/log.txt"));
    }

    /** One SMTP conversation on a loopback port; completes with the mail text. */
    static CompletableFuture<String> smtpReceiver(ServerSocket aServer) {
        // Runs on the common pool, where accept waits for the page's connection, so the future has
        // to exist before the button is clicked. It greets with 220, answers each command with
        // 250, collects the DATA lines and ends at QUIT with 221; any failure surfaces as an
        // ExecutionException from get.
        return CompletableFuture.supplyAsync(() -> {
            try (Socket s = aServer.accept();
                    BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream(), StandardCharsets.UTF_8));
                    PrintWriter out = new PrintWriter(s.getOutputStream(), true)) {
                StringBuilder mail = new StringBuilder();
                out.print("220 test\r\n");
                out.flush();
                for (String line; (line = in.readLine()) != null && !line.startsWith("QUIT");) {
                    if (line.startsWith("DATA")) {
                        out.print("354 go\r\n");
                        out.flush();
                        // Message lines are kept with '\n' endings; the lone "." that ends DATA is
                        // not kept.
                        for (String d; !(d = in.readLine()).equals(".");) {
                            mail.append(d).append('\n');
                        }
                    }
                    // Also answers the end of DATA, so the sender sees the mail accepted.
                    out.print("250 ok\r\n");
                    out.flush();
                }
                out.print("221 bye\r\n");
                return mail.toString();
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        });
    }

    @Test
    void alertSettingsAreSavedAndTestButtonsReachLoopbackReceivers() throws Exception {
        // Both sockets take a free loopback port; the SMTP server keeps a backlog of one
        // connection.
        try (ServerSocket smtp = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
                DatagramSocket trap = new DatagramSocket(0, InetAddress.getLoopbackAddress())) {
            tester.startPage(AlertConfigPage.class);
            FormTester form = tester.newFormTester("form");
            // The trap receiver is given as host and port joined by "/".
            form.setValue("polling", true).setValue("pollinginterval", "30").setValue("mail", true)
                    .setValue("smtp", "127.0.0.1").setValue("port", String.valueOf(smtp.getLocalPort()))
                    .setValue("from", "agent@example.com").setValue("to", "admin@example.com").setValue("trap", true)
                    .setValue("trapreceiver", "127.0.0.1/" + trap.getLocalPort()).setValue("syslog", true);
            CompletableFuture<String> mail = smtpReceiver(smtp);
            tester.executeAjaxEvent("form:sendTestMail", "click");
            // get blocks until the SMTP conversation has ended.
            assertTrue(mail.get().contains("This is a test email."));
            tester.assertContains("The test mail has been sent.");

            tester.executeAjaxEvent("form:sendTrap", "click");
            tester.assertContains("The test trap has been sent.");
            // With the 5 s timeout, receive throws instead of waiting for ever if no trap comes.
            trap.setSoTimeout(5000);
            DatagramPacket packet = new DatagramPacket(new byte[2048], 2048);
            trap.receive(packet);
            // ISO-8859-1 maps each byte to one char, so the text is found inside the binary SNMP
            // packet.
            assertTrue(new String(packet.getData(), 0, packet.getLength(), StandardCharsets.ISO_8859_1).contains("This is a test trap."));

            tester.executeAjaxEvent("form:sendSyslog", "click");
            tester.assertContains("The test event has been written to the system log.");

            tester.executeAjaxEvent("form:save", "click");
            // Save must write both the interval and the trap receiver into polling.properties.
            assertEquals("30", FileUtil.getProperties(POLLING.toString()).getProperty("pollinginterval"));
            assertEquals("127.0.0.1/" + trap.getLocalPort(), FileUtil.getProperties(POLLING.toString()).getProperty("trapreceiver"));
            assertFalse(tester.getLastResponseAsString().contains("saveFormFail"));

            // a settings file that can't be written: the page is told
            byte[] polling = Files.readAllBytes(POLLING);
            // A directory in place of the file makes the save fail; finally puts the saved bytes
            // back as a file.
            Files.delete(POLLING);
            Files.createDirectory(POLLING);
            try {
                tester.executeAjaxEvent("form:save", "click");
                // assertContains takes a pattern, hence the escaped parentheses around the
                // message.
                tester.assertContains("saveFormFail\\('Failed to save the settings.'\\)");
            } finally {
                Files.delete(POLLING);
                Files.write(POLLING, polling);
            }
        }
    }

    @Test
    void monitoredItemsRefuseLowAboveHighThenSaveAndReset() {
        IMonitorItem dao = ctx.getBean("healthDao", IMonitorItem.class);
        ItemBean volt = dao.getVoltageItems().get(0);
        // Limits of the first voltage item before the page changes them.
        double high = volt.getHighLimit(), low = volt.getLowLimit();
        tester.startPage(MonitorItemConfigPage.class);
        String item = "voltageList:0:itemContainer:";
        FormTester form = tester.newFormTester("form");
        // A low limit one above the high limit is refused with an error, and the saved high limit
        // stays as it was.
        form.setValue(item + "lowLimit", String.valueOf(high + 1)).setValue(item + "highLimit", String.valueOf(high));
        tester.executeAjaxEvent("form:save", "click");
        assertTrue(tester.getMessages(FeedbackMessage.ERROR).stream()
                .anyMatch(m -> m.toString().contains("must be greater than")));
        assertEquals(high, dao.getVoltageItems().get(0).getHighLimit());

        form = tester.newFormTester("form");
        // Unmonitors the item and raises its high limit by one.
        form.setValue(item + "checkbox", false).setValue(item + "lowLimit", String.valueOf(low))
                .setValue(item + "highLimit", String.valueOf(high + 1));
        tester.executeAjaxEvent("form:save", "click");
        tester.assertContains("The settings have been saved.");
        // The DAO is reset before each check, and the values read afterwards must show what the
        // page saved.
        dao.reset();
        assertEquals(high + 1, dao.getVoltageItems().get(0).getHighLimit());
        assertFalse(dao.getVoltageItems().get(0).isMonitored());

        // The reset link restores the default high limit; monitoring is then switched back on so
        // later tests find the item as it was.
        tester.clickLink("form:reset", true);
        tester.assertContains("The limits have been reset to their defaults.");
        dao.reset();
        assertEquals(high, dao.getVoltageItems().get(0).getHighLimit());
        tester.newFormTester("form").setValue(item + "checkbox", true);
        tester.executeAjaxEvent("form:save", "click");
        dao.reset();
        assertTrue(dao.getVoltageItems().get(0).isMonitored());
    }

    static final Path SHUTDOWN_LOG = Paths.get("logs/shutdown.log");

    public static List<String> shutdownLog() throws Exception {
        // Empty when no shutdown call has been logged yet.
        return Files.exists(SHUTDOWN_LOG) ? Files.readAllLines(SHUTDOWN_LOG) : List.of();
    }

    /** Power and flash run "shutdown" from this JVM's PATH: only when the stand-in (home/bin) comes first. */
    static void assumeShutdownStandIn() {
        // Takes the first PATH entry holding an executable shutdown and runs the test only if it
        // is this home's bin folder; with no such entry the test is skipped.
        for (String dir : System.getenv("PATH").split(File.pathSeparator)) {
            if (Files.isExecutable(Paths.get(dir, "shutdown"))) {
                assumeTrue(Paths.get(dir).toAbsolutePath().normalize().equals(Paths.get("bin").toAbsolutePath().normalize()));
                return;
            }
        }
        assumeTrue(false);
    }

    public static String waitForLogLine(int aIndex) throws Exception {
        // Polls up to 100 times at 100 ms, about 10 s, until the log has more than aIndex lines;
        // if it is still short, get throws.
        for (int i = 0; i < 100 && shutdownLog().size() <= aIndex; i++) {
            Thread.sleep(100);
        }
        return shutdownLog().get(aIndex);
    }

    @Test
    void powerControlCountsDownAbortsAndShutsDown() throws Exception {
        assumeShutdownStandIn();
        // Lines already logged, so the indexes below count only this test's calls.
        int n = shutdownLog().size();
        tester.startPage(PowerControlPage.class);
        // Option 0 shows the countdown panel and logs a one-minute reboot; abort then logs the
        // cancel.
        tester.newFormTester("form").select("radioGroup", 0);
        tester.executeAjaxEvent("form:save", "click");
        tester.assertComponent("modal:content", PowerControlPage.CountDownPanel.class);
        tester.clickLink("modal:content:abort", true);
        tester.assertContains("has been successfully aborted.");
        assertTrue(waitForLogLine(n).endsWith("shutdown -r +1"), shutdownLog().toString());
        assertTrue(waitForLogLine(n + 1).endsWith("shutdown -c"), shutdownLog().toString());

        // Option 4 logs an immediate halt.
        tester.newFormTester("form").select("radioGroup", 4);
        tester.executeAjaxEvent("form:save", "click");
        tester.assertContains("has been successfully triggered.");
        assertTrue(waitForLogLine(n + 2).endsWith("shutdown -h now"), shutdownLog().toString());
    }

    @Test
    void flashBiosUploadsRomShowsHistoryAndFlashesThroughSum() throws Exception {
        assumeShutdownStandIn();
        File rom = new File("bios-web-test.rom");
        // A 1024-byte ROM in the working directory; the upload must place it under BIOS/rom.
        Files.write(rom.toPath(), new byte[1024]);
        IFlashBIOS flash = ctx.getBean("flashBIOSFactory", IFlashBIOSFactory.class).createFlashBIOS();
        // History entries before the flash, so exactly one new entry can be checked.
        int history = flash.getHistoryLog().size();
        tester.startPage(FlashBIOSPage.class);
        tester.newFormTester("form").setFile("fileInput", new org.apache.wicket.util.file.File(rom), "application/octet-stream");
        tester.executeAjaxEvent("form:fileUpload", "click");
        tester.assertContains("Upload file successfully!");
        assertTrue(new File("BIOS/rom/" + rom.getName()).isFile());

        tester.clickLink("form:flash", true);
        tester.assertComponent("form:messageDialog:content:message", Label.class);
        MarkupContainer dialog = (MarkupContainer) tester.getComponentFromLastRenderedPage("form:messageDialog");
        // The flash runs while the dialog's timers refresh it; they are fired up to 100 times at
        // 200 ms intervals until the completion line appears.
        for (int i = 0; i < 100 && !tester.getLastResponseAsString().contains("Flash BIOS completed at"); i++) {
            Thread.sleep(200);
            tester.executeAllTimerBehaviors(dialog);
        }
        tester.assertContains("The BIOS has been updated.");
        tester.assertContains("Flash BIOS completed at 20");
        tester.startPage(FlashBIOSPage.class);
        tester.assertContains(rom.getName());
        assertEquals(history + 1, flash.getHistoryLog().size());
        // Both the source ROM and its uploaded copy are removed.
        Files.delete(rom.toPath());
        Files.delete(Paths.get("BIOS/rom", rom.getName()));
    }

    @Test
    void flashPageSignsInOnlyALocalBrowserWhileAnAutoExecutedFlashRuns() {
        IAgentObject agent = SD5ConfigPlatform.get().getModelContext().getObjects(IAgentObject.class).get(0);
        SSMAgentApplication app = ctx.getBean(SSMAgentApplication.class);
        // never started, so it counts as a flash in progress
        agent.setData("autoExec", Map.of("SUMFlashBIOS X11.rom", new CmdFutureTask(new ProcessBuilder("true"), 0, null, null)));
        // The context is set again so the application sees the changed autoExec data.
        app.setPluginExecutionContext(new PluginExecutionContextImp(agent));
        try {
            ((AuthenticatedWebSession) tester.getSession()).signOut();
            // A non-loopback address is sent to login while the flash is counted as running; the
            // following request carries the tester's default address again and reaches the flash
            // page.
            tester.getRequest().setRemoteAddr("192.0.2.7");
            tester.startPage(FlashBIOSPage.class);
            tester.assertRenderedPage(LoginPage.class);
            tester.startPage(FlashBIOSPage.class);
            tester.assertRenderedPage(FlashBIOSPage.class);
        } finally {
            // Empty autoExec, a fresh context and a new sign-in leave the shared session as the
            // other tests expect.
            agent.setData("autoExec", new HashMap<>());
            app.setPluginExecutionContext(new PluginExecutionContextImp(agent));
            ((AuthenticatedWebSession) tester.getSession()).signIn("ADMIN", "QURNSU4y");
        }
    }

    /** Runs the page's download behavior and gives the attachment's name and body. */
    String[] download(String aPath) {
        // An empty path means the page itself; the first download behavior found is run.
        Component c = aPath.isEmpty() ? tester.getLastRenderedPage() : tester.getComponentFromLastRenderedPage(aPath);
        tester.executeBehavior(c.getBehaviors(AjaxDownloadBehavior.class).get(0));
        // The body is decoded as ISO-8859-1 so every byte survives for zipEntries.
        return new String[] { tester.getLastResponse().getHeader("Content-Disposition"),
                new String(tester.getLastResponse().getBinaryContent(), StandardCharsets.ISO_8859_1) };
    }

    @Test
    void reportDownloadsSystemInformationEventlogAndLogFile() throws Exception {
        // Files that the event log and log file reports read.
        Files.write(Paths.get("Eventlog"), "FAN1 critical\r\n".getBytes());
        Files.createDirectories(Paths.get("archive"));
        Files.write(Paths.get("archive/log.txt"), "health log\r\n".getBytes());
        // Radio option i must produce a file named like names[i] holding bodies[i]; the event log
        // name only begins with "Eventlog_".
        String[] names = { "SysInfo.csv", "Eventlog_", "log.txt.csv" };
        String[] bodies = { "Report for System Information - Begin", "FAN1 critical", "health log" };
        for (int i = 0; i < 3; i++) {
            tester.startPage(ReportPage.class);
            tester.newFormTester("form").select("radioGroup", i);
            tester.executeAjaxEvent("form:generate", "click");
            String[] file = download("form");
            assertTrue(file[0].contains(names[i]) && file[1].contains(bodies[i]), file[0]);
        }
        tester.startPage(ReportPage.class);
        // Generating with no option chosen gives a message instead of a file.
        tester.executeAjaxEvent("form:generate", "click");
        tester.assertContains("Please choose one report.");
    }

    static List<String> zipEntries(String aBody) throws Exception {
        List<String> names = new ArrayList<>();
        try (ZipInputStream zip = new ZipInputStream(
                new ByteArrayInputStream(aBody.getBytes(StandardCharsets.ISO_8859_1)))) {
            for (ZipEntry e; (e = zip.getNextEntry()) != null;) {
                names.add(e.getName());
            }
        }
        return names;
    }

    @Test
    void troubleshootingZipsChosenLogsSystemInformationAndAllLogs() throws Exception {
        Files.write(Paths.get("Eventlog"), "FAN1 critical\r\n".getBytes());
        tester.startPage(TroubleshootingPage.class);
        tester.clickLink("showModal", true);
        tester.clickLink("modal:content:download", true);
        // The first dialog's zip must hold the Eventlog written above.
        assertTrue(zipEntries(download("modal:content")[1]).contains("Eventlog"));

        tester.clickLink("showModal2", true);
        // After the click on modal2:content:momory the zip holds only cache/SystemInfo.txt, whose
        // text has a [bios] section and no [momory] one.
        tester.executeAjaxEvent("modal2:content:momory", "click");
        tester.clickLink("modal2:content:download", true);
        String[] sys = download("modal2:content");
        assertEquals(List.of("cache/SystemInfo.txt"), zipEntries(sys[1]));
        String info = Files.readString(Paths.get("cache/SystemInfo.txt"));
        assertTrue(info.contains("[bios]") && !info.contains("[momory]"), info);

        tester.clickLink("dlAll", true);
        // The full download takes both the event log and the system information file.
        assertTrue(zipEntries(download("")[1]).containsAll(List.of("Eventlog", "cache/SystemInfo.txt")));
        tester.startPage(DownloadAllLogPage.class);
        // The page's first ajax behavior runs before its download; in that zip the system
        // information entry sits at the root.
        tester.executeBehavior(tester.getLastRenderedPage().getBehaviors(AbstractDefaultAjaxBehavior.class).get(0));
        tester.executeBehavior(tester.getLastRenderedPage().getBehaviors(AjaxDownloadBehavior.class).get(0));
        assertTrue(zipEntries(new String(tester.getLastResponse().getBinaryContent(), StandardCharsets.ISO_8859_1)).containsAll(List.of("Eventlog", "SystemInfo.txt")));
    }

    @Test
    void limitRulesRefuseFanBelowOneTemperatureAbove120AndNonNumbers() {
        tester.startPage(MonitorItemConfigPage.class);
        // Three bad fields at once: a fan low limit of 0, a temperature high limit of 121 and a
        // non-number.
        tester.newFormTester("form").setValue("fanList:0:itemContainer:lowLimit", "0")
                .setValue("temperatureList:0:itemContainer:highLimit", "121")
                .setValue("voltageList:0:itemContainer:lowLimit", "low");
        tester.executeAjaxEvent("form:save", "click");
        List<String> errors = tester.getMessages(FeedbackMessage.ERROR).stream()
                .map(Object::toString).toList();
        // Four errors in all, the first being the general notice.
        assertEquals(4, errors.size(), errors.toString());
        assertTrue(errors.get(0).contains("Some values are not valid"), errors.toString());
    }

    @Test
    void bmcCredentialsAreBothRequired() {
        // the flash BIOS page's resources name the fields in its messages
        FlashBIOSPage page = tester.startPage(FlashBIOSPage.class);
        for (String field : new String[] { "Account", "Password" }) {
            FormComponent<?> c = (FormComponent<?>) page.get("form:bmcCredentialDialog:content:bmcCredentialForm:bmcCredential" + field);
            assertEquals("BMC " + field.toLowerCase(), c.getDefaultLabel());
        }
        String[] given = new String[2];
        // onSubmit is overridden to capture what the dialog passes on.
        tester.startComponentInPage(new BmcCredentialDialog("dialog") {
            @Override
            protected void onSubmit(AjaxRequestTarget aTarget, String aAccount, String aPassword) {
                given[0] = aAccount;
                given[1] = aPassword;
            }
        });
        tester.executeAjaxEvent("dialog:bmcCredentialForm:bmcCredentialSubmit", "click");
        // Submitting both fields empty gives two errors.
        assertEquals(2, tester.getMessages(FeedbackMessage.ERROR).size());
        tester.newFormTester("dialog:bmcCredentialForm").setValue("bmcCredentialAccount", "ADMIN")
                .setValue("bmcCredentialPassword", "ADMIN");
        tester.executeAjaxEvent("dialog:bmcCredentialForm:bmcCredentialSubmit", "click");
        // Filled in, both values reach onSubmit unchanged.
        assertEquals(List.of("ADMIN", "ADMIN"), List.of(given));
    }
}
