/*
 * Tests the Bootstrap launcher, the service entry point and the updater against home folders built
 * by UpdateSite. Each agent run goes through start, which passes Bootstrap's own arguments before
 * the config: the update folder, a free action-server port, the agent main class and the libs
 * folder. The updater test runs AutoUpdater alone and checks that a failed copy leaves the
 * backed-up files as they were.
 */
package com.velvera.ssm.agent;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.velvera.ssm.agent.shell.healthinfo.HealthShell;
import com.velvera.ssm.agent.update.AutoUpdater;
import com.velvera.ssm.plugin.ExitCodeEnum;
import com.velvera.ssm.protocol.nrpe.INrpePlusPacket;

import java.io.File;
import java.nio.file.Files;

import org.junit.jupiter.api.Test;

/**
 * Bootstrap applies a pending update, starts the action server and then the agent; the updater
 * undoes its steps when one fails.
 */
class BootstrapTest {
    /**
     * COPY_FILE_LINUX is the last key, so appending to PROPS, as failedCopyIsUndone does, adds a
     * file to the copy list.
     */
    private static final String PROPS = "UPDATE_TYPE=VERSION_DATE\nBACKUP_FILE_LINUX=version.properties,keep.txt\n"
            + "DELETE_FILE_LINUX=keep.txt\nCHMOD_EXEC_MODE_LINUX=\nSTOP_SERVICE_LINUX=\nKILL_PROC_CMD_LINUX=\n"
            + "RESTART_PROC_CMD_LINUX=\nCOPY_FILE_LINUX=version.properties";

    private static String reply(AgentProcess aAgent, ExitCodeEnum aCode, String aRequest) throws Exception {
        INrpePlusPacket reply = aAgent.query(aRequest);
        assertEquals(aCode.ordinal(), AgentProcess.code(reply), AgentProcess.text(reply));
        return AgentProcess.text(reply);
    }

    private static AgentProcess start(File aHome, Class<?> aMain) throws Exception {
        // Bootstrap's arguments are the update folder name, a free port for its action server, the
        // agent's main class and the absolute libs folder.
        return AgentProcess.start(AgentProcess.plainCfg("127.0.0.1"), aHome, aMain.getName(), "_updatefolder",
                String.valueOf(AgentProcess.freePort()), SSMAgentMain.class.getName(), new File("libs").getAbsolutePath());
    }

    @Test
    void bootstrapUpdatesThenStartsAgentWithActionServer() throws Exception {
        // the lists the home folder ships
        File home = UpdateSite.home(new String(Files.readAllBytes(new File("bootstrap/config/bootstrap.properties").toPath())));
        try (AgentProcess agent = start(home, Bootstrap.class); UpdateSite site = new UpdateSite("3.0.2 build.3-21001231")) {
            // The pending zip was applied before the agent started: the agent reports the new
            // version and the zip is gone from the update folder.
            assertEquals(UpdateSite.NEW_VERSION, reply(agent, ExitCodeEnum.OK, "_NRPE_CHECK"));
            assertFalse(new File(home, "_updatefolder/" + UpdateSite.ZIP).exists());
            // the health shell's version comes from the other version file; it runs beside an agent's pid file
            Files.write(new File(home, "ssmagent.pid").toPath(), String.valueOf(agent.process.pid()).getBytes());
            String shell = AgentProcess.run(home, HealthShell.class.getName(), "-v");
            assertTrue(shell.contains("\n" + UpdateSite.NEW_VERSION + "\n"), shell);
            // Bootstrap hands the update folder over once the agent's main has returned: until then the
            // agent answers that it is not fully started up
            INrpePlusPacket update = agent.queryWhile("agent_update!" + site.url(), t -> t.contains("not fully started up"));
            // -u downloads the newer zip into the update folder, then restarts through the action server
            assertEquals("Agent restart message has been sent.", AgentProcess.text(update));
            // The newer zip is now waiting in the update folder for the next start.
            assertTrue(new File(home, "_updatefolder/" + UpdateSite.ZIP).exists());
        }
    }

    @Test
    void serviceStartsAndStopsThroughBootstrap() throws Exception {
        File home = UpdateSite.home(PROPS);
        try (AgentProcess agent = start(home, SSMAgentService.class)) {
            assertEquals(UpdateSite.NEW_VERSION, reply(agent, ExitCodeEnum.OK, "_NRPE_CHECK"));
            // Stops the process from outside while it runs, then checks the log for Bootstrap's
            // stop message.
            agent.close();
            assertTrue(agent.log().contains("Bootstrap stoped"), agent.log());
        }
    }

    @Test
    void failedCopyIsUndone() throws Exception {
        // The copy list gains a file that does not exist in the home folder, so the copy step
        // fails.
        File home = UpdateSite.home(PROPS + ",missing.txt");
        String out = AgentProcess.run(home, AutoUpdater.class.getName());
        assertTrue(out.contains("Fails to copy files, aborting update operations"), out);
        // keep.txt is back with its content, and version.properties still matches the one in the
        // working folder, so the backup was restored.
        assertEquals("keep", new String(Files.readAllBytes(new File(home, "keep.txt").toPath())));
        assertEquals(new String(Files.readAllBytes(new File("version.properties").toPath())),
                new String(Files.readAllBytes(new File(home, "version.properties").toPath())));
    }
}
