/*
 * Extracts the update archive from the update folder into the unzip folder; undo deletes the unzip
 * folder.
 */
package com.velvera.ssm.agent.update;

import com.velvera.ssm.agent.Bootstrap;
import com.velvera.ssm.common.JarUtil;
import com.velvera.ssm.common.io.FileUtil;

import java.io.File;
import java.io.IOException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * This command unzip specified zip file.
 */
public class UnzipCommand implements IUpdateCommand {
    private static Logger logger = LoggerFactory.getLogger(Bootstrap.class);

    @Override
    public void doCommand(UpdateContext aUpdateContext) throws IOException {
        String updateFolder = aUpdateContext.getUpdateFolder();
        String updateFile = aUpdateContext.getUpdateFile();
        String unzipFolder = aUpdateContext.getUnzipFolder();
        // A null update file leaves nothing to extract, so the step succeeds without creating the
        // unzip folder.
        if (null == updateFile) {
            return;
        }
        logger.info("\nStarting unziping " + updateFile);
        FileUtil.createFolder(unzipFolder);
        // The archive path is the update folder joined with the file name; for example,
        // "_updatefolder" and "u.zip" give "_updatefolder/u.zip" with a slash separator.
        JarUtil.unJar(updateFolder + File.separatorChar + updateFile, unzipFolder);
        logger.info("\nEnding unziping...");
    }

    @Override
    public void undoCommand(UpdateContext aUpdateContext) throws IOException {
        FileUtil.delete(aUpdateContext.getUnzipFolder());
    }
}
