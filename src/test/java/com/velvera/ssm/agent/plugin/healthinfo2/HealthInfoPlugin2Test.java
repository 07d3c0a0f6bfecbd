/*
 * Runs a real agent process whose configuration holds only the healthinfo2 and compound plugins,
 * with an acceptor on a free loopback port. The BMC description it reads is a temporary copy
 * passed as a system property. Tests send classic NRPE requests through query and edit that copy
 * to change sensor readings, and each edit is expected to show in the next reply without a
 * restart.
 */
package com.velvera.ssm.agent.plugin.healthinfo2;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.velvera.ssm.agent.AgentProcess;
import com.velvera.ssm.agent.SSMAgentMain;
import com.velvera.ssm.plugin.ExitCodeEnum;
import com.velvera.ssm.protocol.nrpe.INrpePlusPacket;
import com.velvera.ssm.protocol.nrpe.NrpeRequestPacket;

import java.io.DataInputStream;
import java.io.File;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * The healthinfo2 jobs as the agent runs them, over a copy of the BMC stand-in description.
 */
class HealthInfoPlugin2Test {
    /**
     * The temporary copy the tests edit; each edit is undone afterwards so that the other tests
     * see the original readings.
     */
    private static Path sBmc;
    private static Process sAgent;
    private static int sPort;

    @BeforeAll
    static void start() throws Exception {
        Path dir = Files.createTempDirectory("health");
        sBmc = dir.resolve("bmc.properties");
        Files.copy(new File("config/bmc-standin.properties").toPath(), sBmc);
        for (String p : new String[] { "healthinfo2", "compound" }) {
            Files.copy(new File("plugins/" + p + "/plugin.cfg").toPath(), Files.createDirectories(dir.resolve("plugins/" + p)).resolve("plugin.cfg"));
        }
        // The free port is learned by binding a ServerSocket to port 0 and closing it before the
        // agent is started on that number.
        try (ServerSocket s = new ServerSocket(0)) {
            sPort = s.getLocalPort();
        }
        Path agentCfg = dir.resolve("agent.cfg");
        Files.write(agentCfg, ("define agent {\n agent_name health_agent\n plugin_path " + dir.resolve("plugins") + "\n acceptor local\n allow_ip 127.0.0.1\n}\n"
                + "define acceptor {\n acceptor_name local\n address 127.0.0.1\n port " + sPort + "\n ssl_enabled 0\n}\n").getBytes(StandardCharsets.UTF_8));
        sAgent = new ProcessBuilder(new File(System.getProperty("java.home"), "bin/java").getPath(), "-Dssm.bmc.standin=" + sBmc,
                "-cp", "libs" + File.separator + "*", SSMAgentMain.class.getName(), "-c", agentCfg.toString())
                .redirectErrorStream(true).redirectOutput(dir.resolve("agent.log").toFile()).start();
        // Plugins preload in the background: wait until the health DAO answers.
        for (int i = 0; i < 300 && (query("health_impl") == null || AgentProcess.code(query("health_impl")) != 0); i++) {
            Thread.sleep(200);
        }
    }

    @AfterAll
    static void stop() {
        sAgent.destroyForcibly();
    }

    /**
     * Builds a classic NRPE request with its CRC and waits up to 120 s for the answer; any
     * failure, such as a refused connection, gives null.
     */
    private static INrpePlusPacket query(String aRequest) {
        NrpeRequestPacket req = new NrpeRequestPacket();
        req.setMessage(aRequest);
        req.updateCRCCode();
        try (Socket s = new Socket("127.0.0.1", sPort)) {
            s.setSoTimeout(120000);
            s.getOutputStream().write(req.getBytes());
            return NrpeRequestPacket.readResponse(new DataInputStream(s.getInputStream()));
        } catch (Exception e) {
            return null;
        }
    }

    private static String ask(ExitCodeEnum aCode, String aRequest) {
        INrpePlusPacket reply = query(aRequest);
        // The message doubles as the assertion message, so a wrong code shows the agent's text.
        assertEquals(aCode.ordinal(), AgentProcess.code(reply), reply.getMessage());
        return reply.getMessage();
    }

    private static void setBmcLine(String aFrom, String aTo) throws Exception {
        String text = new String(Files.readAllBytes(sBmc), StandardCharsets.UTF_8);
        Files.write(sBmc, text.replace(aFrom, aTo).getBytes(StandardCharsets.UTF_8));
    }

    @Test
    void allSensorsWithStateAndPerfdata() {
        String out = ask(ExitCodeEnum.OK, "health_all");
        // All 14 sensors in the copy are OK, and each reading appears after the pipe in a perfdata
        // entry such as FAN1=4200RPM;0;0;700;13000.
        assertTrue(out.startsWith("Checked: 14, OK: 14. |\n"), out);
        assertTrue(out.contains("CPU1_Temp=45C;0;0;0;90 ") && out.contains("FAN1=4200RPM;0;0;700;13000 ")
                && out.contains("12V=12.1V;0;0;10.8;13.2 ") && out.contains("Chassis_Intru=0SWITCH;0;0;-1;2 "), out);
    }

    @Test
    void sensorPastItsLimitIsCritical() throws Exception {
        // Raising 12V from 12.1 to 14.2 puts it past its limit; the replace matches this exact
        // line prefix, so the same text undoes it.
        setBmcLine("sensor.20=12V|VOLTAGE|12.1|", "sensor.20=12V|VOLTAGE|14.2|");
        try {
            assertTrue(ask(ExitCodeEnum.CRITICAL, "health_all").startsWith("Checked: 14, Critical: 1, OK: 13; Critical items: 12V(14.2 V)."));
        } finally {
            setBmcLine("sensor.20=12V|VOLTAGE|14.2|", "sensor.20=12V|VOLTAGE|12.1|");
        }
    }

    @Test
    void compoundHealthOfOneSensorType() throws Exception {
        assertEquals("Checked: 2, OK: 2. ", ask(ExitCodeEnum.OK, "compound_health!f"));
        // power is 'w' here, 'p' in the health module
        assertEquals(ask(ExitCodeEnum.OK, "health_by_type!p"), ask(ExitCodeEnum.OK, "compound_health!w"));
        setBmcLine("sensor.1=CPU1 Temp|TEMP|45|", "sensor.1=CPU1 Temp|TEMP|95|");
        try {
            assertTrue(ask(ExitCodeEnum.CRITICAL, "compound_health!t").endsWith("Critical items: CPU1 Temp(95 C). "));
        } finally {
            setBmcLine("sensor.1=CPU1 Temp|TEMP|95|", "sensor.1=CPU1 Temp|TEMP|45|");
        }
    }

    @Test
    void allAsJson() {
        // Only the fourth argument is set, to json, and the reply becomes a JSON object that holds
        // the same summary text as output.
        String out = ask(ExitCodeEnum.OK, "health_all!!!json");
        assertTrue(out.startsWith("{\"id\":") && out.contains("\"output\":\"Checked: 14, OK: 14. \"")
                && out.contains("\"severity\":\"Normal\",\"value\":{\"mKey\":\"1\",\"mName\":\"CPU1 Temp\""), out);
    }

    @Test
    void oneItemWithAndWithoutOwnLimits() {
        // The arguments are a type letter and a zero-based index; health_item_limits adds limits
        // of its own, and with 40 among them the 45 C reading becomes CRITICAL.
        assertEquals("[0]CPU1 Temp is 45 C(OK); threshold: high=90C", ask(ExitCodeEnum.OK, "health_item!t!0"));
        assertEquals("[1]FAN2 is 4300 RPM(OK); threshold: low=700RPM", ask(ExitCodeEnum.OK, "health_item!f!1"));
        assertTrue(ask(ExitCodeEnum.CRITICAL, "health_item_limits!t!0!40!0").startsWith("[0]CPU1 Temp is 45 C(CRITICAL)"));
        assertEquals("Can't find the sensor with type[v] and index[9].", ask(ExitCodeEnum.CRITICAL, "health_item!v!9"));
        assertEquals("Invalid argument: x", ask(ExitCodeEnum.UNKNOWN, "health_item!x!0"));
    }

    @Test
    void countSummaryAndDataPath() {
        assertEquals("4", ask(ExitCodeEnum.OK, "health_item_count!t"));
        assertEquals("Unknown type x", ask(ExitCodeEnum.UNKNOWN, "health_item_count!x"));
        // Type a reports 15 checked items, where health_all reports 14.
        assertEquals("Checked: 15, OK: 15. ", ask(ExitCodeEnum.OK, "health_by_type!a"));
        assertEquals("IPMI", ask(ExitCodeEnum.OK, "health_impl"));
    }

    @Test
    void resetClearsChassisIntrusion() throws Exception {
        // Sets the intrusion sensor to reading 1 with state cr; health_reset must write it back to
        // 0 and ok, which is checked by reading the copy.
        setBmcLine("sensor.30=Chassis Intru|CHASSIS|0|0|0|ok", "sensor.30=Chassis Intru|CHASSIS|1|0|0|cr");
        assertEquals("Switch [Chassis Intrusion] is reset successfully.", ask(ExitCodeEnum.OK, "health_reset"));
        String bmc = new String(Files.readAllBytes(sBmc), StandardCharsets.UTF_8);
        assertTrue(bmc.contains("sensor.30=Chassis Intru|CHASSIS|0|0|0|ok"), bmc);
    }

    @Test
    void serviceDefinitions() {
        // The argument becomes the host_name of each service definition in the returned JSON
        // array.
        String out = ask(ExitCodeEnum.OK, "health_definitions!127.0.0.1");
        assertTrue(out.startsWith("[{") && out.contains("\"host_name\":\"127.0.0.1\"")
                && out.contains("\"check_command\":\"jcheck_health!!a!0!90.0!0\""), out);
    }
}
