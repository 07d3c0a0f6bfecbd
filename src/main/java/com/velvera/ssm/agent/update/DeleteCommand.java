/*
 * Removes the listed files from the working folder. Undo copies each of them back from the
 * revision backup folder stored by BackupCommand.
 */
package com.velvera.ssm.agent.update;

import com.velvera.ssm.agent.Bootstrap;
import com.velvera.ssm.common.io.FileUtil;

import java.io.File;
import java.io.IOException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The command deletes specified files in templateWorkingFolder.
 */
public class DeleteCommand implements IUpdateCommand {
    private static Logger logger = LoggerFactory.getLogger(Bootstrap.class);

    @Override
    public void doCommand(UpdateContext aUpdateContext) throws IOException {
        logger.info("\nStarting deleting files...");
        String workingFolder = aUpdateContext.getWorkingFolder();
        String[] deleteFiles = aUpdateContext.getDeletedFiles();
        // The try wraps the whole loop, so the first failing delete ends the loop and its
        // exception is dropped; doCommand therefore never throws from a delete.
        try {
            for (String deletedFile : deleteFiles) {
                logger.debug("\nStarting deleting files " +  workingFolder + File.separatorChar + deletedFile + " on working folder");
                FileUtil.delete(workingFolder + File.separatorChar + deletedFile);
            }
        } catch (Exception e) {
            //ignore it!
        }
        logger.debug("\nEnding deleting files...");
    }

    @Override
    public void undoCommand(UpdateContext aUpdateContext) throws IOException {
        logger.debug("\nRecovering deleted files...");
        String workingFolder = aUpdateContext.getWorkingFolder();
        String[] deleteFiles = aUpdateContext.getDeletedFiles();
        String revisionRootFolder = aUpdateContext.getRevisionBackupFolder();

        // Each restore has its own try, so a file missing from the backup is logged and the rest
        // are still restored.
        for (String deletedFile : deleteFiles) {
            try {
                FileUtil.copy(revisionRootFolder + File.separatorChar + deletedFile,
                              workingFolder + File.separatorChar + deletedFile);
            } catch (Exception e) {
                logger.warn("\nFails to recover deleted file:" + deletedFile + " from " + revisionRootFolder);
            }
        }
        logger.debug("\nEnding recovering deleted files...");
    }
}
