package com.velvera.ssm.agent.web;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assumptions.assumeTrue;

import com.velvera.ssm.common.Consts;
import com.velvera.ssm.common.io.FileUtil;
import com.velvera.ssm.config.agent.SD5ConfigPlatform;
import com.velvera.ssm.config.agent.SSMAgentConfigFactory;
import com.velvera.ssm.config.parser.ErrorCollector;
import com.velvera.ssm.dao.health.IMonitorItem;
import com.velvera.ssm.dao.health.vo.ItemBean;
import com.velvera.ssm.model.agent.IAgentObject;
import com.velvera.ssm.model.plugin.internal.PluginExecutionContextImp;

import java.io.BufferedReader;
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
import java.util.List;
import java.util.concurrent.CompletableFuture;

import org.apache.wicket.authroles.authentication.AuthenticatedWebSession;
import org.apache.wicket.util.tester.FormTester;
import org.apache.wicket.util.tester.WicketTester;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.springframework.context.support.ClassPathXmlApplicationContext;

/**
 * The alert, monitored-item, power, flash BIOS and report pages over the real web application, its Spring context
 * and the agent's actions.
 */
class ConfigAndToolPagesTest {
    static final Path POLLING = Paths.get("config/polling.properties");
    static ClassPathXmlApplicationContext ctx;
    static byte[] polling;
    WicketTester tester;

    @BeforeAll
    static void start() throws Exception {
        polling = Files.readAllBytes(POLLING);
        SD5ConfigPlatform.get().init(new SSMAgentConfigFactory("config/agent.cfg"), new ErrorCollector());
        IAgentObject agent = (IAgentObject) SD5ConfigPlatform.get().getModelContext().getObjects(IAgentObject.class).get(0);
        ctx = new ClassPathXmlApplicationContext("SSMAgentWeb.xml");
        ctx.getBean(SSMAgentApplication.class).setPluginExecutionContext(new PluginExecutionContextImp(agent));
    }

    @AfterAll
    static void stop() throws Exception {
        Files.write(POLLING, polling);
        ctx.close();
    }

    @BeforeEach
    void login() {
        tester = new WicketTester(ctx.getBean(SSMAgentApplication.class), new File("WebContent").getAbsolutePath());
        tester.getApplication().getRequestCycleSettings().setGatherExtendedBrowserInfo(false);
        ((AuthenticatedWebSession) tester.getSession()).signIn("ADMIN", "QURNSU4y");
    }

    /** One SMTP conversation on a loopback port; completes with the mail text. */
    static CompletableFuture<String> smtpReceiver(ServerSocket aServer) {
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
                        for (String d; !(d = in.readLine()).equals(".");) {
                            mail.append(d).append('\n');
                        }
                    }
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
        try (ServerSocket smtp = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
                DatagramSocket trap = new DatagramSocket(0, InetAddress.getLoopbackAddress())) {
            tester.startPage(AlertConfigPage.class);
            FormTester form = tester.newFormTester("form");
            form.setValue("polling", true).setValue("pollinginterval", "30").setValue("mail", true)
                    .setValue("smtp", "127.0.0.1").setValue("port", String.valueOf(smtp.getLocalPort()))
                    .setValue("from", "agent@example.com").setValue("to", "admin@example.com").setValue("trap", true)
                    .setValue("trapreceiver", "127.0.0.1/" + trap.getLocalPort()).setValue("syslog", true);
            CompletableFuture<String> mail = smtpReceiver(smtp);
            tester.executeAjaxEvent("form:sendTestMail", "click");
            assertTrue(mail.get().contains("This is a test email."));
            tester.assertContains("The test mail has been sent.");

            tester.executeAjaxEvent("form:sendTrap", "click");
            tester.assertContains("The test trap has been sent.");
            trap.setSoTimeout(5000);
            DatagramPacket packet = new DatagramPacket(new byte[2048], 2048);
            trap.receive(packet);
            assertTrue(new String(packet.getData(), 0, packet.getLength(), StandardCharsets.ISO_8859_1).contains("This is a test trap."));

            tester.executeAjaxEvent("form:sendSyslog", "click");
            tester.assertContains("The test event has been written to the system log.");

            tester.executeAjaxEvent("form:save", "click");
            assertEquals("30", FileUtil.getProperties(POLLING.toString()).getProperty("pollinginterval"));
            assertEquals("127.0.0.1/" + trap.getLocalPort(), FileUtil.getProperties(POLLING.toString()).getProperty("trapreceiver"));
        }
    }

    @Test
    void monitoredItemsRefuseLowAboveHighThenSaveAndReset() {
        IMonitorItem dao = ctx.getBean("healthDao", IMonitorItem.class);
        ItemBean volt = dao.getVoltageItems().get(0);
        double high = volt.getHighLimit(), low = volt.getLowLimit();
        tester.startPage(MonitorItemConfigPage.class);
        String item = "voltageList:0:itemContainer:";
        FormTester form = tester.newFormTester("form");
        form.setValue(item + "lowLimit", String.valueOf(high + 1)).setValue(item + "highLimit", String.valueOf(high));
        tester.executeAjaxEvent("form:save", "click");
        assertTrue(tester.getMessages(org.apache.wicket.feedback.FeedbackMessage.ERROR).stream()
                .anyMatch(m -> m.toString().contains("must be greater than")));
        assertEquals(high, dao.getVoltageItems().get(0).getHighLimit());

        form = tester.newFormTester("form");
        form.setValue(item + "checkbox", false).setValue(item + "lowLimit", String.valueOf(low))
                .setValue(item + "highLimit", String.valueOf(high + 1));
        tester.executeAjaxEvent("form:save", "click");
        tester.assertContains("The settings have been saved.");
        dao.reset();
        assertEquals(high + 1, dao.getVoltageItems().get(0).getHighLimit());
        assertFalse(dao.getVoltageItems().get(0).isMonitored());

        tester.clickLink("form:reset", true);
        dao.reset();
        assertEquals(high, dao.getVoltageItems().get(0).getHighLimit());
    }

    static final Path SHUTDOWN_LOG = Paths.get("logs/shutdown.log");

    static List<String> shutdownLog() throws Exception {
        return Files.exists(SHUTDOWN_LOG) ? Files.readAllLines(SHUTDOWN_LOG) : List.of();
    }

    /** Power and flash run "shutdown" from this JVM's PATH: only when the stand-in (home/bin) comes first. */
    static void assumeShutdownStandIn() {
        for (String dir : System.getenv("PATH").split(File.pathSeparator)) {
            if (Files.isExecutable(Paths.get(dir, "shutdown"))) {
                assumeTrue(Paths.get(dir).toAbsolutePath().normalize().equals(Paths.get("bin").toAbsolutePath().normalize()));
                return;
            }
        }
        assumeTrue(false);
    }

    static String waitForLogLine(int aIndex) throws Exception {
        for (int i = 0; i < 100 && shutdownLog().size() <= aIndex; i++) {
            Thread.sleep(100);
        }
        return shutdownLog().get(aIndex);
    }

    @Test
    void powerControlCountsDownAbortsAndShutsDown() throws Exception {
        assumeShutdownStandIn();
        int n = shutdownLog().size();
        tester.startPage(PowerControlPage.class);
        tester.newFormTester("form").select("radioGroup", 0);
        tester.executeAjaxEvent("form:save", "click");
        tester.assertComponent("modal:content", PowerControlPage.CountDownPanel.class);
        tester.clickLink("modal:content:abort", true);
        tester.assertContains("has been successfully aborted.");
        assertTrue(waitForLogLine(n).endsWith("shutdown -r +1"), shutdownLog().toString());
        assertTrue(waitForLogLine(n + 1).endsWith("shutdown -c"), shutdownLog().toString());

        tester.newFormTester("form").select("radioGroup", 4);
        tester.executeAjaxEvent("form:save", "click");
        tester.assertContains("has been successfully triggered.");
        assertTrue(waitForLogLine(n + 2).endsWith("shutdown -h now"), shutdownLog().toString());
    }
}
