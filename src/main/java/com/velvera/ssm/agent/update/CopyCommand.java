/*
 * Replaces each listed file in the working folder with its counterpart from the unzip folder. Undo
 * deletes the listed files and copies them back from the revision backup folder stored by
 * BackupCommand. Undo therefore relies on backup having run and having covered the same paths.
 */
package com.velvera.ssm.agent.update;

import com.velvera.ssm.agent.Bootstrap;
import com.velvera.ssm.common.io.FileUtil;

import java.io.File;
import java.io.IOException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The copy command copys new content from updateUnzipFolder to templateWorkingFolder.
 */
public class CopyCommand implements IUpdateCommand {
    private static Logger logger = LoggerFactory.getLogger(Bootstrap.class);

    @Override
    public void doCommand(UpdateContext aUpdateContext) throws IOException {
        logger.info("\nStarting copying files to working folder...");
        String workingFolder = aUpdateContext.getWorkingFolder();
        String unzipFolder = aUpdateContext.getUnzipFolder();
        String[] copyFiles = aUpdateContext.getCopiedFiles();
        // Makes sure the destination root exists before the first copy.
        FileUtil.createFolder(workingFolder);
        for (String copiedFile : copyFiles) {
            // Each target is removed before copying; a failure here or in the copy ends the loop
            // with earlier files already replaced, and the caller's undo then restores them.
            FileUtil.delete(workingFolder + File.separatorChar + copiedFile);
            logger.debug("\nStarting copying files to working folder, from " + unzipFolder + File.separatorChar + copiedFile + " to " +  workingFolder + File.separatorChar + copiedFile);
            FileUtil.copy(unzipFolder + File.separatorChar + copiedFile,
                    workingFolder + File.separatorChar + copiedFile);
        }
        logger.debug("\nEnding copying files to working folder...");
    }

    @Override
    public void undoCommand(UpdateContext aUpdateContext) throws IOException {
        logger.info("\nStarting recovering files to working folder...");
        String workingFolder = aUpdateContext.getWorkingFolder();
        String[] copyFiles = aUpdateContext.getCopiedFiles();
        String revisionRootFolder = aUpdateContext.getRevisionBackupFolder();
        // The first pass deletes all targets and only logs failures, so one file that cannot be
        // deleted does not stop the restore pass.
        for (String copiedFile : copyFiles) {
            try {
                FileUtil.delete(workingFolder + File.separatorChar + copiedFile);
            } catch (IOException ioe) {
                logger.warn("\nFails to delete file:" + copiedFile + " while undoing copy command");
            }
        }

        // The second pass restores from the revision backup; a failing copy here propagates and
        // skips the remaining restores.
        for (String copiedFile : copyFiles) {
            logger.debug("\nStarting restoring...from " + revisionRootFolder + File.separatorChar + copiedFile +" to " + workingFolder + File.separatorChar + copiedFile);
            FileUtil.copy(revisionRootFolder + File.separatorChar + copiedFile,
                          workingFolder + File.separatorChar + copiedFile);
        }
        logger.debug("\nEnding recovering...");
    }
}
