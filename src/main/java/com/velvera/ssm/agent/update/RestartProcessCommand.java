/*
 * Starts each process in the context's resume list by invoking it as a plugin from the working
 * folder, and logs the exit code of each. Results that are not OK are only logged, never thrown,
 * so every entry is tried.
 */
package com.velvera.ssm.agent.update;

import com.velvera.ssm.agent.Bootstrap;
import com.velvera.ssm.plugin.IPluginState;
import com.velvera.ssm.plugin.PluginInvocater;

import java.io.File;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The class of restart process command.
 * <ul>
 *     <li>doCommand() : resume SD5 process by invoking starter plugin.</li>
 *     <li>undoCommand() : do nothing here.</li>
 * </ul>
 */
public class RestartProcessCommand implements IUpdateCommand {
    private static Logger logger = LoggerFactory.getLogger(Bootstrap.class);

    /**
     * Start specified process.
     * @param aUpdateContext The update context.
     * @throws Exception
     */
    @Override
    public void doCommand(UpdateContext aUpdateContext) throws Exception {
        logger.info("\nStarting resuming processes...");
        String workingFolder = aUpdateContext.getWorkingFolder();
        // Holds only the restart entries whose kill plugins exited OK in KillProcessCommand.
        String[] resumeProcesses = aUpdateContext.getResumeProcesses();
        for (String process: resumeProcesses) {
            logger.debug("\nStarting resuming process " + workingFolder + File.separatorChar + process);
            IPluginState pluginState = PluginInvocater.execute(workingFolder + File.separatorChar + process, 10);
            // The exit code is reported by its full name and is not compared with any expected
            // value.
            logger.info("\nResume process " + process + ", state = " + pluginState.getExitCode().getFullName());
        }
        logger.debug("\nEnding resuming processes...");
    }

    @Override
    public void undoCommand(UpdateContext aUpdateContext) throws Exception {
        // do nothing
    }
}
