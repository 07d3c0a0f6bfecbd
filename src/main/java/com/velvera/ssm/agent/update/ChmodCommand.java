/*
 * Sets the executable bit on each listed file that exists and skips missing ones; undo does
 * nothing.
 */
package com.velvera.ssm.agent.update;

import com.velvera.ssm.agent.Bootstrap;

import java.io.File;
import java.io.IOException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The command changes script to executable mode.
 */
public class ChmodCommand implements IUpdateCommand {
    private static Logger logger = LoggerFactory.getLogger(Bootstrap.class);

    @Override
    public void doCommand(UpdateContext aUpdateContext) throws IOException {
        logger.info("\nStarting changing files to executable mode...");
        String[] chmodFiles = aUpdateContext.getChangeExecModeFiles();
        for (String chmodFile : chmodFiles) {
            // Paths are used as given and are not joined to the working folder, so a relative
            // entry resolves against the process's current directory.
            File f = new File(chmodFile);
            if (f.exists()) {
                // The boolean result is not checked, so a refused change raises no error and is
                // not logged.
                f.setExecutable(true);
            }
        }
        logger.debug("\nEnding chmoding...");
    }

    @Override
    public void undoCommand(UpdateContext aUpdateContext) throws Exception {
        // do nothing
    }
}
