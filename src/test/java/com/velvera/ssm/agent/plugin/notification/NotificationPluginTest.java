package com.velvera.ssm.agent.plugin.notification;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.velvera.ssm.agent.AgentProcess;
import com.velvera.ssm.common.EncryptorUtil;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Supplier;
import java.util.stream.Stream;

import org.junit.jupiter.api.Test;
import org.snmp4j.CommandResponderEvent;
import org.snmp4j.MessageDispatcherImpl;
import org.snmp4j.PDUv1;
import org.snmp4j.Snmp;
import org.snmp4j.mp.MPv1;
import org.snmp4j.mp.MessageProcessingModel;
import org.snmp4j.mp.MPv3;
import org.snmp4j.security.AuthHMAC192SHA256;
import org.snmp4j.security.PrivAES128;
import org.snmp4j.security.SecurityProtocols;
import org.snmp4j.security.USM;
import org.snmp4j.security.UsmUser;
import org.snmp4j.smi.OctetString;
import org.snmp4j.smi.UdpAddress;
import org.snmp4j.transport.DefaultUdpTransportMapping;

/**
 * The notification plugin as the agent starts it, in a copy of the home's config: a sensor of the
 * BMC stand-in goes past its limit and back, and the alerts reach loopback SMTP, trap and tray
 * listeners, the Eventlog, the polling log and the syslog command.
 */
class NotificationPluginTest {
    /**
     * Engine ID as hex pairs; it is written to polling.properties as trapengineid and is also the
     * engine the receiver's user "ops" is keyed to, so the two must match for v3 traps to be
     * accepted.
     */
    private static final String ENGINE = "80001f8804736d2d61";
    /**
     * Copy-on-write lists, because listener threads add entries while the test thread streams over
     * them in await checks.
     */
    private final List<String> mMails = new CopyOnWriteArrayList<>();
    private final List<String> mTraps = new CopyOnWriteArrayList<>();
    private final List<String> mTray = new CopyOnWriteArrayList<>();

    /** A loopback SMTP server keeping each message (with its AUTH line) as one string. */
    private int smtp() throws Exception {
        // Port 0 lets the system pick a free port; the backlog of 5 is enough for the agent's one
        // connection at a time.
        ServerSocket server = new ServerSocket(0, 5, InetAddress.getLoopbackAddress());
        Thread t = new Thread(() -> {
            while (true) {
                try (Socket s = server.accept();
                        BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream(), StandardCharsets.UTF_8));
                        PrintWriter out = new PrintWriter(s.getOutputStream(), true)) {
                    StringBuilder mail = new StringBuilder();
                    boolean auth = false;
                    out.print("220 test\r\n");
                    out.flush();
                    // Stores every command line of the session, so the AUTH exchange ends up in
                    // the saved string; the test uses that to tell authenticated mail from plain
                    // mail.
                    for (String line; (line = in.readLine()) != null && !line.startsWith("QUIT");) {
                        mail.append(line).append('\n');
                        String reply = "250 ok";
                        // Whether the credentials come on the AUTH line itself or on the line
                        // after a bare "AUTH PLAIN" (which set auth), the answer is 235, and the
                        // flag is cleared so later lines get 250 again.
                        if (auth || line.startsWith("AUTH PLAIN ")) {
                            reply = "235 ok";
                            auth = false;
                        } else if (line.startsWith("EHLO")) {
                            // A multi-line EHLO reply whose last line offers AUTH PLAIN, which the
                            // client needs in order to log in when authentication is on.
                            reply = "250-test\r\n250 AUTH PLAIN";
                        } else if (line.equals("AUTH PLAIN")) {
                            reply = "334 ";
                            auth = true;
                        } else if (line.equals("DATA")) {
                            out.print("354 go\r\n");
                            out.flush();
                            // Reads the message body up to the lone "." and saves the whole
                            // session so far; the "250 ok" sent after the loop then acknowledges
                            // the message.
                            for (String l; !(l = in.readLine()).equals(".");) {
                                mail.append(l).append('\n');
                            }
                            mMails.add(mail.toString());
                        }
                        out.print(reply + "\r\n");
                        out.flush();
                    }
                    out.print("221 bye\r\n");
                } catch (Exception e) {
                    // Any I/O error ends the accept loop, which stops the server for the rest of
                    // the test.
                    return;
                }
            }
        });
        // Daemon threads keep the endless accept loops from holding the JVM open after the tests.
        t.setDaemon(true);
        t.start();
        return server.getLocalPort();
    }

    /** A loopback trap receiver for v1 and for v3 (SHA256/AES user "ops" of the agent's engine). */
    private int traps() throws Exception {
        // The SHA-256 HMAC protocol is added explicitly on top of the defaults because user "ops"
        // is created with AuthHMAC192SHA256.
        SecurityProtocols.getInstance().addDefaultProtocols();
        SecurityProtocols.getInstance().addAuthenticationProtocol(new AuthHMAC192SHA256());
        USM usm = new USM(SecurityProtocols.getInstance(), new OctetString(MPv3.createLocalEngineID()), 0);
        // The user is registered under the agent's engine ID (ENGINE) rather than the local one,
        // since a v3 trap is authenticated against the sender's engine.
        usm.addUser(new OctetString("ops"), OctetString.fromHexStringPairs(ENGINE), new UsmUser(new OctetString("ops"),
                AuthHMAC192SHA256.ID, new OctetString("authpass1"), PrivAES128.ID, new OctetString("privpass1")));
        MessageDispatcherImpl dispatcher = new MessageDispatcherImpl();
        dispatcher.addMessageProcessingModel(new MPv1());
        dispatcher.addMessageProcessingModel(new MPv3(usm));
        DefaultUdpTransportMapping transport = new DefaultUdpTransportMapping(new UdpAddress("127.0.0.1/0"));
        Snmp snmp = new Snmp(dispatcher, transport);
        // Each trap is recorded as "v1" or "v3", then for v1 the specific trap number, then the
        // variable bindings, e.g. "v1 1203 [...]"; the assertions match on these prefixes.
        snmp.addCommandResponder((CommandResponderEvent e) -> mTraps.add((e.getMessageProcessingModel() == MessageProcessingModel.MPv3 ? "v3" : "v1")
                + (e.getPDU() instanceof PDUv1 ? " " + ((PDUv1) e.getPDU()).getSpecificTrap() : "") + " " + e.getPDU().getVariableBindings()));
        snmp.listen();
        return transport.getListenAddress().getPort();
    }

    /**
     * Loopback tray listener that keeps the first line of each connection.
     */
    private int tray() throws Exception {
        ServerSocket server = new ServerSocket(0, 5, InetAddress.getLoopbackAddress());
        Thread t = new Thread(() -> {
            while (true) {
                try (Socket s = server.accept()) {
                    mTray.add(new BufferedReader(new InputStreamReader(s.getInputStream(), StandardCharsets.UTF_8)).readLine());
                } catch (Exception e) {
                    return;
                }
            }
        });
        t.setDaemon(true);
        t.start();
        return server.getLocalPort();
    }

    private static void await(String aWhat, Supplier<Boolean> aCheck) throws Exception {
        // Checks the condition up to 300 times, 200 ms apart (about 60 seconds), then asserts it
        // one last time with aWhat as the failure message.
        for (int i = 0; i < 300 && !aCheck.get(); i++) {
            Thread.sleep(200);
        }
        assertTrue(aCheck.get(), aWhat);
    }

    /**
     * Yields "" for a missing or unreadable file, so await checks can poll files the agent has not
     * written yet.
     */
    private static String read(Path aFile) {
        try {
            return Files.exists(aFile) ? new String(Files.readAllBytes(aFile), StandardCharsets.UTF_8) : "";
        } catch (Exception e) {
            return "";
        }
    }

    private static void replace(Path aFile, String aFrom, String aTo) throws Exception {
        Files.write(aFile, read(aFile).replace(aFrom, aTo).getBytes(StandardCharsets.UTF_8));
    }

    @Test
    void alertsOnLimitAndRecoveryThroughEveryChannel() throws Exception {
        Path dir = Files.createTempDirectory("notify");
        // Files.walk yields each directory before its contents, so directories are created before
        // their files; the relative path "config/..." resolves under dir.
        try (Stream<Path> files = Files.walk(new File("config").toPath())) {
            for (Path p : (Iterable<Path>) files::iterator) {
                Files.copy(p, dir.resolve(p.toString()), StandardCopyOption.REPLACE_EXISTING);
            }
        }
        for (String plugin : new String[] { "healthinfo2", "notification" }) {
            Path cfg = Files.createDirectories(dir.resolve("plugins/" + plugin)).resolve("plugin.cfg");
            // Cuts both plugins' check interval from 60 to 1 second so state changes are picked up
            // within the await timeout.
            Files.write(cfg, read(new File("plugins/" + plugin + "/plugin.cfg").toPath()).replace("check_interval 60", "check_interval 1")
                    .getBytes(StandardCharsets.UTF_8));
        }
        Files.write(dir.resolve("config/tray.properties"), ("port=" + tray() + "\n").getBytes(StandardCharsets.UTF_8));
        Path polling = dir.resolve("config/polling.properties");
        replace(polling, "pollinginterval=60", "pollinginterval=3");
        // (?m) makes ^ match at each line, switching on exactly the mail, trap, tray and syslog
        // keys; smtp() and traps() start their listeners here and their ports are spliced in.
        String settings = read(polling).replaceAll("(?m)^(mail|trap|tray|syslog)=false", "$1=true")
                .replace("to=\n", "to=ops@example.com\n").replace("from=\n", "from=agent@example.com\n")
                .replace("smtp=\n", "smtp=127.0.0.1\n").replace("port=25", "port=" + smtp())
                .replace("trapreceiver=\n", "trapreceiver=127.0.0.1/" + traps() + "\n").replace("trapengineid=\n", "trapengineid=" + ENGINE + "\n");
        Files.write(polling, settings.getBytes(StandardCharsets.UTF_8));
        Path bmc = dir.resolve("config/bmc-standin.properties");
        // A reading of 95 for CPU1 Temp puts it past its limit, so the first poll raises a
        // critical alert.
        replace(bmc, "sensor.1=CPU1 Temp|TEMP|45|", "sensor.1=CPU1 Temp|TEMP|95|");

        // Points the agent's plugin paths at the copied plugin folders that hold the shortened
        // check intervals.
        String cfg = AgentProcess.plainCfg("127.0.0.1").replace(new File("plugins").getAbsolutePath(), dir.resolve("plugins").toString());
        AgentProcess agent = AgentProcess.start(cfg, dir.toFile(), "com.velvera.ssm.agent.SSMAgentMain");
        try {
            // SNMPv1 trap, plain mail, Eventlog, polling log, syslog and tray on the first poll.
            await("v1 trap", () -> mTraps.stream().anyMatch(t -> t.startsWith("v1 1203 ") && t.contains("Problem: CPU1 Temp is CRITICAL")));
            // No AUTH in the session, since authentication is still off in the first settings.
            await("mail", () -> mMails.stream().anyMatch(m -> m.contains("Subject: Problem: CPU1 Temp is CRITICAL") && !m.contains("AUTH")));
            await("event log", () -> read(dir.resolve("Eventlog")).contains("CPU1 Temp"));
            await("polling log", () -> read(dir.resolve("log/polling.csv")).contains("\"CPU1_Temp\"") && read(dir.resolve("log/polling.csv")).contains("95(Critical)"));
            await("syslog", () -> {
                try {
                    return agent.log().contains("Write event log OK for CPU1 Temp's notification.");
                } catch (Exception e) {
                    return false;
                }
            });
            await("tray", () -> mTray.stream().anyMatch(t -> t.startsWith("Problem: CPU1 Temp is CRITICAL at ")));

            // Sent on a change of state only: nothing more while it stays critical, nothing for sensors that are OK.
            Thread.sleep(4000);
            assertEquals(1, mTraps.stream().filter(t -> t.contains("Problem: CPU1 Temp")).count(), mTraps.toString());
            assertTrue(mTraps.stream().noneMatch(t -> t.contains("CPU2 Temp")), mTraps.toString());

            // An edit of polling.properties is applied without a restart: v3 trap and mail with authentication.
            Files.write(polling, settings.replace("trapversion=SNMPv1 Trap", "trapversion=SNMPv3 Trap").replace("trapuser=\n", "trapuser=ops\n")
                    .replace("authprotocol=\n", "authprotocol=SHA256\n").replace("privprotocol=\n", "privprotocol=AES\n")
                    .replace("authpassword=\n", "authpassword=" + EncryptorUtil.encode("authpass1") + "\n")
                    .replace("privpassword=\n", "privpassword=" + EncryptorUtil.encode("privpass1") + "\n")
                    .replace("authentic=false", "authentic=true").replace("username=\n", "username=ops\n")
                    .replace("password=\n", "password=" + EncryptorUtil.encode("mailpass1") + "\n").getBytes(StandardCharsets.UTF_8));
            // Waits for a v3 Problem trap whose binding OID ends in the specific type 1203,
            // although the sensor has been critical all along.
            await("v3 trap", () -> mTraps.stream().anyMatch(t -> t.startsWith("v3 ") && t.contains("1.3.6.1.4.1.10876.100.3.0.1203 = Problem: CPU1 Temp")));
            await("authenticated mail", () -> mMails.stream().anyMatch(m -> m.contains("AUTH PLAIN") && m.contains("Problem: CPU1 Temp")));

            // Back within limits: the recovery is sent once.
            replace(bmc, "sensor.1=CPU1 Temp|TEMP|95|", "sensor.1=CPU1 Temp|TEMP|45|");
            await("recovery", () -> mTraps.stream().anyMatch(t -> t.startsWith("v3 ") && t.contains("Recovery: CPU1 Temp is OK")));
            await("recovery mail", () -> mMails.stream().anyMatch(m -> m.contains("Subject: Recovery: CPU1 Temp is OK")));

            // The plugin's actions as the agent runs them.
            assertEquals("Notification file watcher stop.", AgentProcess.text(agent.query("stop_filewatcher")));
            assertEquals("Notification file watcher start.", AgentProcess.text(agent.query("start_filewatcher")));
            assertEquals("Startup notifier for SSM Agent", AgentProcess.text(agent.query("change_alerts")));
        } finally {
            // Closing in finally stops the agent even when an await fails.
            agent.close();
        }
    }
}
