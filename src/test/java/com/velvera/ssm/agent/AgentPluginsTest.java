/*
 * Integration tests that start one agent process for the whole class and send NRPE requests to its
 * plugins, checking result codes and reply texts. start writes an autoexec file before launching
 * the agent, which runs that file at startup; stop closes the agent and removes the files. All
 * tests share that agent, the working folder and its shipped plugins.
 */
package com.velvera.ssm.agent;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.velvera.ssm.agent.web.ConfigAndToolPagesTest;
import com.velvera.ssm.plugin.ExitCodeEnum;
import com.velvera.ssm.protocol.nrpe.INrpePlusPacket;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * The executable, auto-execute, passive-check, admin and power-control plugins as actions of a running agent.
 */
class AgentPluginsTest {
    private static final File AUTOEXEC = new File("config/autoexec.txt");
    private static final File DONE = new File("autoexec.done");
    private static AgentProcess agent;

    @BeforeAll
    static void start() throws Exception {
        // Removes a leftover marker from an earlier run, so the autoexec test can only pass if
        // this agent creates it.
        DONE.delete();
        // One line succeeds by creating the marker and one cannot run, so the test can see which
        // lines are kept.
        Files.write(AUTOEXEC.toPath(), ("/bin/touch " + DONE.getAbsolutePath() + "\n/no/such/program\n").getBytes());
        agent = AgentProcess.start(AgentProcess.plainCfg("127.0.0.1"));
    }

    @AfterAll
    static void stop() throws Exception {
        agent.close();
        AUTOEXEC.delete();
        DONE.delete();
    }

    private static INrpePlusPacket assertCode(ExitCodeEnum aCode, INrpePlusPacket aReply) {
        // The code is compared with the enum ordinal, and the reply text serves as the failure
        // message.
        assertEquals(aCode.ordinal(), AgentProcess.code(aReply), AgentProcess.text(aReply));
        return aReply;
    }

    private static String text(ExitCodeEnum aCode, String aRequest) throws Exception {
        return AgentProcess.text(assertCode(aCode, agent.query(aRequest)));
    }

    @Test
    void executableGivesExitCodeAndOutput() throws Exception {
        // The shell exits with 1, which comes back as WARNING with its printed text. The sleep
        // request is expected to end as CRITICAL with a timeout message.
        assertEquals("out", text(ExitCodeEnum.WARNING, "execute!/bin/sh!-c 'echo out; exit 1'!10"));
        assertTrue(text(ExitCodeEnum.CRITICAL, "execute!/bin/sleep!5!1").contains("timeout"));
        assertTrue(text(ExitCodeEnum.CRITICAL, "execute!/no/such/program").contains("Cannot run program"));
        assertEquals("", text(ExitCodeEnum.OK, "execute_noargs!/bin/echo"));
    }

    @Test
    void autoexecRunsLinesAndRemovesThoseThatSucceed() throws Exception {
        // Polls up to 100 times at 200 ms, about 20 s, until the marker exists and the file has
        // one line left. The asserts below then report whichever condition failed.
        for (int i = 0; i < 100 && !(DONE.exists() && Files.readAllLines(AUTOEXEC.toPath()).size() == 1); i++) {
            Thread.sleep(200);
        }
        assertTrue(DONE.exists());
        assertEquals(List.of("/no/such/program"), Files.readAllLines(AUTOEXEC.toPath()));
    }

    @Test
    void passiveChecksAppendOneLineEach() throws Exception {
        // Deleted first so that exactly the three lines sent here are counted.
        Files.deleteIfExists(new File("nsca.dump").toPath());
        for (String check : new String[] { "0!all good", "1!slow", "2!down" }) {
            text(ExitCodeEnum.OK, "passive_check!web01!HTTP!" + check);
        }
        List<String> dump = Files.readAllLines(new File("nsca.dump").toPath(), StandardCharsets.UTF_8);
        assertEquals(3, dump.size(), dump.toString());
        assertTrue(dump.get(0).endsWith(";web01;HTTP;0;all good") && dump.get(2).endsWith(";web01;HTTP;2;down"), dump.toString());
        // A status of 7 is rejected with WARNING and a reply naming the exception, while statuses
        // 0 to 2 above were accepted.
        assertTrue(text(ExitCodeEnum.WARNING, "passive_check!web01!HTTP!7!bad").contains("InvalidPassiveCheckPacketException"));
    }

    @Test
    void adminVersionsHeapAndConfig() throws Exception {
        assertTrue(text(ExitCodeEnum.OK, "agent_version").startsWith("Agent version = " + Version.getCurrentRevision()));
        assertEquals("echo_plugin version = NA\n", text(ExitCodeEnum.OK, "agent_plugin_version!echo_plugin"));
        assertTrue(text(ExitCodeEnum.OK, "agent_usedheap!99%!100%").startsWith("Current used heap : "));
        // Limits of 0% make any heap use critical; only the code is checked here.
        text(ExitCodeEnum.CRITICAL, "agent_usedheap!0%!0%");
        assertTrue(text(ExitCodeEnum.OK, "agent_usedheap_nolimits").startsWith("Current used heap : "));
        assertTrue(text(ExitCodeEnum.OK, "agent_genconfig!127.0.0.1!ping_host").startsWith("[["));
    }

    @Test
    void rebootWithThePluginsDefaultDelay() throws Exception {
        // Counts the shutdown log lines before the request and passes that count, so the check
        // looks at the line this reboot adds.
        int n = ConfigAndToolPagesTest.shutdownLog().size();
        assertEquals("The reboot command is fired.", text(ExitCodeEnum.OK, "powercontrol_default_delay!2"));
        // 60 s, in whole minutes
        assertTrue(ConfigAndToolPagesTest.waitForLogLine(n).endsWith("shutdown -r +1"));
    }

    @Test
    void adminUpdateSiteWithoutBootstrap() throws Exception {
        try (UpdateSite site = new UpdateSite(UpdateSite.NEW_VERSION)) {
            // This agent was started directly rather than through Bootstrap. The version check
            // works, but the download is refused as not fully started up.
            assertEquals("http://127.0.0.1/release.txt", text(ExitCodeEnum.OK, "agent_check_new!" + site.url()));
            assertTrue(text(ExitCodeEnum.WARNING, "agent_download!" + site.url()).contains("not fully started up"));
        }
        // Without a URL argument the download fails with CRITICAL.
        assertEquals("Update site URL is not provided.", text(ExitCodeEnum.CRITICAL, "agent_download"));
        assertTrue(text(ExitCodeEnum.CRITICAL, "agent_restart").startsWith("Cannot restart Agent"));
    }
}
