/*
 * Runs each listed kill entry as a plugin from the working folder. For every entry that exits OK,
 * it records the restart entry at the same position as a process to resume. RestartProcessCommand
 * reads that list, so only processes actually stopped here are started again.
 */
package com.velvera.ssm.agent.update;

import com.velvera.ssm.agent.Bootstrap;
import com.velvera.ssm.plugin.ExitCodeEnum;
import com.velvera.ssm.plugin.IPluginState;
import com.velvera.ssm.plugin.PluginInvocater;

import java.io.File;
import java.util.LinkedList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The class of kill process command.
 * <ul>
 *     <li>doCommand() : stop SD5 process by invoking stopper plugin.</li>
 *     <li>undoCommand() : do nothing here..</li>
 * </ul>
 */
public class KillProcessCommand implements IUpdateCommand {
    private static Logger logger = LoggerFactory.getLogger(Bootstrap.class);

    /**
     * Kill specified process.
     * @param aUpdateContext The update context.
     * @throws Exception
     */
    @Override
    public void doCommand(UpdateContext aUpdateContext) throws Exception {
        logger.info("\nStarting killing processes...");
        String workingFolder = aUpdateContext.getWorkingFolder();
        String[] killProcesses = aUpdateContext.getKillProcesses();
        String[] restartProcesses = aUpdateContext.getRestartProcesses();
        List<String> processes = new LinkedList<String>();
        // i indexes the restart list in step with the kill list, so the two lists are paired by
        // position.
        int i = 0;
        for (String process : killProcesses) {
            // An empty KILL_PROC_CMD value splits into one empty entry, which names no process.
            if (process.isEmpty()) {
                // The counter still advances on a skipped entry so the pairing stays aligned.
                i++;
                continue;
            }
            logger.info("\nStarting killing process " + workingFolder + File.separatorChar + process);
            // The plugin path is the working folder joined with the entry.
            IPluginState pluginState = PluginInvocater.execute(workingFolder + File.separatorChar + process, 10);
            if (pluginState.getExitCode().equals(ExitCodeEnum.OK)) {
                // Example: kill entries [a, "", c] and restart entries [x, y, z], with a and c
                // exiting OK, give the resume list [x, z].
                processes.add(restartProcesses[i]);
            }

            i++;
        }
        // This replaces any earlier resume list; if no kill exits OK the list is empty and the
        // restart step runs nothing.
        aUpdateContext.setResumeProcesses(processes.toArray(new String[processes.size()]));
        logger.debug("\nEnding killing processes...");
    }

    /**
     * Undo command, do nothing here..
     * @param aUpdateContext The update context.
     * @throws Exception
     */
    @Override
    public void undoCommand(UpdateContext aUpdateContext) throws Exception {
        // do nothing
    }
}
