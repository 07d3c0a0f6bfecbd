/*
 * Copies each listed backup file from the working folder into a subfolder named after the current
 * revision inside the backup folder. The path of that subfolder is stored in the context for the
 * later delete and copy undos. Undo deletes the whole backup folder.
 */
package com.velvera.ssm.agent.update;

import com.velvera.ssm.agent.Bootstrap;
import com.velvera.ssm.agent.Version;
import com.velvera.ssm.common.io.FileUtil;

import java.io.File;
import java.io.IOException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The command will backup files according files.
 * The backup folder is templateBackupFolder/revision.
 */
public class BackupCommand implements IUpdateCommand {

    private static Logger logger = LoggerFactory.getLogger(Bootstrap.class);

    @Override
    public void doCommand(UpdateContext aUpdateContext) throws IOException {
        logger.info("\nStarting backup...");
        String workingFolder = aUpdateContext.getWorkingFolder();
        String backupFolder = aUpdateContext.getBackupFolder();
        String[] backupFiles = aUpdateContext.getBackupFiles();

        FileUtil.createFolder(backupFolder);

        // For example, backup folder "_backupfolder" and revision r give "_backupfolder/r" with a
        // slash separator; the path is stored before any copy, so it is set even if a copy fails.
        String revisionRootFolder =  backupFolder + File.separatorChar + Version.getCurrentRevision();
        aUpdateContext.setRevisionBackupFolder(revisionRootFolder);
        FileUtil.createFolder(revisionRootFolder);

        // Each entry is a path relative to both roots, so the backup mirrors the layout of the
        // working folder.
        for (String backupFile : backupFiles) {
            logger.debug("Starting backup...from {} to {}", workingFolder + File.separatorChar + backupFile, revisionRootFolder + File.separatorChar + backupFile);
            FileUtil.copy(workingFolder + File.separatorChar + backupFile,
                          revisionRootFolder + File.separatorChar + backupFile);
        }
        logger.debug("\nEnding backup...");
    }

    @Override
    public void undoCommand(UpdateContext aUpdateContext) throws IOException {
        // This removes every revision under the backup folder, not only the one this command made.
        FileUtil.delete(aUpdateContext.getBackupFolder());
    }
}
