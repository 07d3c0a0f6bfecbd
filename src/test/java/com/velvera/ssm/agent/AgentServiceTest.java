/*
 * Tests the agent installed as a service through the start and stop scripts and the wrapper
 * configuration in the working folder. One test finds the wrapper's child JVM, asks the agent to
 * restart and checks that a different JVM then answers. The other holds a port the action server
 * needs and checks that the wrapper exits with code 1. Both need the scripts, the wrapper binary
 * and port 5666.
 */
package com.velvera.ssm.agent;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.velvera.ssm.plugin.ExitCodeEnum;
import com.velvera.ssm.protocol.nrpe.INrpePlusPacket;

import java.io.File;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.Test;

/**
 * The agent as a service: startAgent.sh runs it under the Tanuki wrapper (pid in ssmagent.pid), whose JVM is
 * relaunched on agent_restart. The agent listens on 127.0.0.1:5666 per config/agent.cfg.
 */
class AgentServiceTest {

    /** The pid of the wrapper's JVM once it answers _NRPE_CHECK with the current version. */
    private static long answeringJvm(AgentProcess aAgent, long aNotPid) throws Exception {
        // The wrapper's pid comes from the pid file, and its first child process is taken as the
        // agent's JVM.
        long wrapper = Long.parseLong(new String(Files.readAllBytes(new File("ssmagent.pid").toPath())).trim());
        // Up to 300 tries at 200 ms, about 60 s. A JVM counts only when it differs from aNotPid
        // and the agent answers OK, so after a restart the old JVM is never returned; with no
        // child yet, the orElse value is never accepted.
        for (int i = 0; i < 300; i++) {
            long jvm = ProcessHandle.of(wrapper).get().children().findFirst().map(ProcessHandle::pid).orElse(aNotPid);
            try {
                INrpePlusPacket reply = aAgent.query("_NRPE_CHECK");
                if (jvm != aNotPid && reply != null && AgentProcess.code(reply) == ExitCodeEnum.OK.ordinal()) {
                    assertEquals(Version.getCurrentRevision(), AgentProcess.text(reply));
                    return jvm;
                }
            } catch (java.io.IOException e) {
                // not listening yet
            }
            Thread.sleep(200);
        }
        throw new IllegalStateException("No agent answers: " + aAgent.log());
    }

    @Test
    void restartRelaunchesTheAgentJvm() throws Exception {
        Process start = new ProcessBuilder("sh", "startAgent.sh").start();
        assertEquals(0, start.waitFor());
        // The start script has already exited; wrapping it only makes close and log available, and
        // the log read is the wrapper's.
        try (AgentProcess agent = new AgentProcess(5666, start, new File("wrapper.log"))) {
            long jvm = answeringJvm(agent, -1);
            // the agent learns the action server port once its main has returned: until then it reaches none
            INrpePlusPacket restart = agent.queryWhile("agent_restart", t -> t.startsWith("Cannot restart Agent"));
            assertEquals("Agent restart message has been sent.", AgentProcess.text(restart));
            assertNotEquals(jvm, answeringJvm(agent, jvm));
        } finally {
            // Runs on failure too, so the service never outlives the test.
            new ProcessBuilder("sh", "stopAgent.sh").start().waitFor();
        }
    }

    @Test
    void startThatFailsIsReportedToTheWrapper() throws Exception {
        // Bootstrap's action server cannot bind its port (wrapper.app.parameter.2) while this socket holds it
        try (ServerSocket held = new ServerSocket(0)) {
            // the wrapper as startAgent.sh runs it, but in the foreground: it exits with the code start returned
            File out = File.createTempFile("wrapper", ".log");
            out.deleteOnExit();
            // The held port replaces the configured parameter on the command line, so the bind
            // fails.
            Process wrapper = new ProcessBuilder("/usr/sbin/wrapper", new File("wrapper-ssmagent-linux.conf").getAbsolutePath(),
                    "wrapper.app.parameter.2=" + held.getLocalPort())
                    .redirectErrorStream(true).redirectOutput(out).start();
            // Bounded to 60 s so a wrapper that keeps restarting cannot hang the test.
            if (!wrapper.waitFor(60, TimeUnit.SECONDS)) {
                wrapper.destroy();
            }
            String log = new String(Files.readAllBytes(out.toPath()));
            assertTrue(log.contains("Launching a JVM"), log);
            // The exit code 1 shows that the failed start reached the wrapper.
            assertEquals(1, wrapper.waitFor(), log);
        }
    }
}
