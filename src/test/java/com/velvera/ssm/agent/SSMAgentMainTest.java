package com.velvera.ssm.agent;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.velvera.ssm.common.io.FileUtil;
import com.velvera.ssm.plugin.ExitCodeEnum;
import com.velvera.ssm.protocol.nrpe.INrpePlusPacket;
import com.velvera.ssm.protocol.nrpe.NrpePlusRequestPacket;
import com.velvera.ssm.protocol.nrpe.PacketVersionEnum;

import java.io.File;
import java.security.cert.X509Certificate;

import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * The agent's jobs through SSMAgentMain, run as a process from the home folder.
 */
class SSMAgentMainTest {
    /**
     * Shared by every test that talks to the default agent; it is set in start and closed in stop,
     * so no test may close it.
     */
    private static AgentProcess agent;

    @BeforeAll
    static void start() throws Exception {
        agent = AgentProcess.start(AgentProcess.plainCfg("127.0.0.1"));
    }

    @AfterAll
    static void stop() throws Exception {
        agent.close();
    }

    /**
     * Compares the numeric exit code with the enum's ordinal and the full text exactly, so any
     * extra suffix or whitespace in the reply fails.
     */
    private static void assertReply(ExitCodeEnum aCode, String aText, INrpePlusPacket aReply) {
        assertEquals(aCode.ordinal(), AgentProcess.code(aReply));
        assertEquals(aText, AgentProcess.text(aReply));
    }

    @Test
    void versionAndUsage() throws Exception {
        assertTrue(AgentProcess.run(null, SSMAgentMain.class.getName(), "-v").contains("SSM Agent " + Version.getCurrentRevision()));
        assertTrue(AgentProcess.run(null, SSMAgentMain.class.getName()).contains("usage: SSM Agent"));
    }

    @Test
    void nrpeCheckAnswersVersion() throws Exception {
        assertReply(ExitCodeEnum.OK, Version.getCurrentRevision(), agent.query("_NRPE_CHECK"));
    }

    @Test
    void echoAndUnknownAction() throws Exception {
        assertReply(ExitCodeEnum.OK, "hello", agent.query("echo!hello"));
        assertReply(ExitCodeEnum.WARNING, "Cannot find action : nothing_here", agent.query("nothing_here"));
    }

    @Test
    void vssmPacketCarriesLongText() throws Exception {
        String text = "x".repeat(3000);
        // The request goes in an NrpePlusRequestPacket, and the reply must come back as a VSSM
        // packet carrying all 3000 characters unchanged.
        INrpePlusPacket reply = agent.query(new NrpePlusRequestPacket(), "echo!" + text);
        assertEquals(PacketVersionEnum.VSSM, reply.getPacketVersion());
        assertReply(ExitCodeEnum.OK, text, reply);
    }

    @Test
    void addressNotAllowedIsRefused() throws Exception {
        // plainCfg(null) leaves the loopback address out of the allowed ones, so the agent drops
        // the connection, query gives null, and the refusal shows in the process log.
        try (AgentProcess closed = AgentProcess.start(AgentProcess.plainCfg(null))) {
            assertNull(closed.query("_NRPE_CHECK"));
            assertTrue(closed.log().contains("REFUSING CONNECTION FROM /127.0.0.1"));
        }
    }

    @Test
    void syntaxErrorIsReportedAndAgentExits() throws Exception {
        File cfg = File.createTempFile("bad", ".cfg");
        // The agent block is well formed and only the fifth line of the file is not a statement,
        // so the report must name that line and the process must end instead of serving.
        java.nio.file.Files.write(cfg.toPath(), "define agent {\n agent_name a\n plugin_path plugins\n}\nnot a statement\n".getBytes());
        String out = AgentProcess.run(null, SSMAgentMain.class.getName(), "-c", cfg.getPath());
        assertTrue(out.contains("Configuration file format errors"), out);
        assertTrue(out.contains("line 5: Unexpected token or statement 'not a statement'"), out);
    }

    @Test
    void sslAcceptorAnswersOverTls() throws Exception {
        // Switches ssl_enabled on, names a keystore and appends its definition, whose password is
        // read from config/agentweb.properties.
        String cfg = AgentProcess.plainCfg("127.0.0.1").replace(" ssl_enabled 0\n",
                " ssl_enabled 1\n agent_keystore agent_ks\n")
                + "define keystore {\n keystore_name agent_ks\n keystore_file certificates/.keystore\n keystore_password "
                + FileUtil.getProperties("config/agentweb.properties").getProperty("keystorePassword") + "\n}\n";

        SSLContext tls = SSLContext.getInstance("TLSv1.2");
        // The trust manager's checks are empty, so the handshake completes with whatever
        // certificate the agent's keystore holds.
        tls.init(null, new TrustManager[] { new X509TrustManager() {
            public void checkClientTrusted(X509Certificate[] c, String a) { }
            public void checkServerTrusted(X509Certificate[] c, String a) { }
            public X509Certificate[] getAcceptedIssuers() { return new X509Certificate[0]; }
        } }, null);
        try (AgentProcess ssl = AgentProcess.start(cfg)) {
            assertReply(ExitCodeEnum.OK, "over tls", ssl.withSocketFactory(tls.getSocketFactory()).query("echo!over tls"));
        }
    }
}
