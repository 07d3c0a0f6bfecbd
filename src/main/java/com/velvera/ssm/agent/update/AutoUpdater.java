/*
 * Drives a self-update of the agent. The constructor fills an UpdateContext through two builders,
 * and start runs a fixed chain of IUpdateCommand steps over that shared context: backup, unzip,
 * stop services, kill processes, delete, copy, then start services, restart processes and set
 * executable bits. Each step reads what earlier steps stored in the context, such as the revision
 * backup folder set by backup and the service and process lists set by the stop and kill steps. A
 * failing step rolls back what came before it and aborts with an exception, while failures in the
 * last three steps are only logged.
 */
package com.velvera.ssm.agent.update;

import com.velvera.ssm.agent.Bootstrap;
import com.velvera.ssm.common.io.FileUtil;

import java.io.IOException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The auto update tool used to update auto-agent version.
 */
public class AutoUpdater {
    /**
     * The logger is taken for Bootstrap's class, as in every command here, so update messages come
     * out under that logger's name.
     */
    private static Logger logger = LoggerFactory.getLogger(Bootstrap.class);
    public static final String DEFAULT_BACKUP_FOLDER = "_backupfolder";
    public static final String DEFAULT_UPDATE_FOLDER = "_updatefolder";
    public static final String DEFAULT_UNZIP_FOLDER = "_unzipfolder";
    public static final String CURRENT_WORKING_FOLDER = ".";

    /**
     * Shared state handed to both builders and to every command; commands read it and also write
     * results into it for later steps.
     */
    private UpdateContext mUpdateContext;
    /**
     * Set once in the constructor; false means the builders left no update file, and start then
     * returns at once.
     */
    private boolean mIsReadyToUpdate = false;

    /**
     * Create a new auto updater with a specified update folder.
     * @param aUpdateFolder A specified folder.
     */
    public AutoUpdater(String aUpdateFolder) {
        mUpdateContext = new UpdateContext();
        mUpdateContext.setUpdateFolder(null != aUpdateFolder ? aUpdateFolder : DEFAULT_UPDATE_FOLDER);

        IUpdateBuilder propBuilder = new UpdatePropBuilder();
        propBuilder.build(mUpdateContext);

        IUpdateBuilder fileBuilder = new UpdateFileBuilder();
        fileBuilder.build(mUpdateContext);

        // Both builders write into the same context, and readiness depends only on whether they
        // left an update file name in it.
        mIsReadyToUpdate = null != mUpdateContext.getUpdateFile();
    }

    /**
     * Start update mechanism, it will backup old files, delete/copy files,
     * stop/start service and change scripts to executable mode.
     *
     * @throws Exception
     */
    public void start() throws Exception {
        // Without an update file nothing has been backed up or changed, so returning here needs no
        // cleanup.
        if (!mIsReadyToUpdate) {
            logger.info("Nothing to update!");
            return;
        }

        logger.info("\nWaiting to update : " + mUpdateContext.getUpdateFile());

        // Backup has to run first because it stores the revision backup folder that the delete and
        // copy undos restore from.
        IUpdateCommand backup = new BackupCommand();
        try {
            backup.doCommand(mUpdateContext);
        } catch (Exception ioe) {
            logger.error("\nFails to backup files, recovering files...", ioe);
            try {
                backup.undoCommand(mUpdateContext);
            } catch (Exception e) {
                logger.warn("\nFails to recover backup files", e);
            }
            // Throwing stops every later step; the original exception is logged above but not
            // chained into this one.
            throw new Exception("Fails to backup files, aborting update operations...");
        }

        IUpdateCommand unzip = new UnzipCommand();
        try {
            unzip.doCommand(mUpdateContext);
        } catch (Exception ioe) {
            logger.error("\nFails to unzip files, recovering files...", ioe);
            try {
                unzip.undoCommand(mUpdateContext);
            } catch (Exception e) {
                logger.warn("\nFails to recover zipped files", e);
            }
            throw new Exception("Fails to unzip files, aborting update operations...");
        }

        // The start command serves both as recovery for a failed stop and as the final step, and
        // it reads the restart list that the stop command writes.
        IUpdateCommand startService = new StartServiceCommand();
        IUpdateCommand stopService = new StopServiceCommand();
        try {
            stopService.doCommand(mUpdateContext);
        } catch (Exception ioe) {
            logger.error("\nFails to stop services, recovering services...", ioe);
            try {
                cleanTempFilesOnFailure();
                startService.doCommand(mUpdateContext);
            } catch (Exception e) {
                logger.warn("\nFails to recover stopped services", e);
            }
            throw new Exception("Fails to stop services, aborting update operations...");
        }

        // The kill step records which processes it stopped successfully, and restartProcess later
        // starts exactly those.
        IUpdateCommand killProcess = new KillProcessCommand();
        IUpdateCommand restartProcess = new RestartProcessCommand();
        try {
            killProcess.doCommand(mUpdateContext);
        } catch (Exception ioe) {
            logger.error("\nFails to kill processes, recovering processes...", ioe);
            try {
                cleanTempFilesOnFailure();
                restartProcess.doCommand(mUpdateContext);
                startService.doCommand(mUpdateContext);
            } catch (Exception e) {
                logger.warn("\nFails to recover killed processes", e);
            }
            throw new Exception("Fails to kill processess, aborting update operations...");
        }

        // From here on the working folder is changed, so recovery also restores the deleted files
        // from the revision backup before restarting processes and services.
        IUpdateCommand delete = new DeleteCommand();
        try {
            delete.doCommand(mUpdateContext);
        } catch (Exception ioe) {
            logger.error("\nFails to delete files, recovering files...", ioe);
            try {
                cleanTempFilesOnFailure();
                delete.undoCommand(mUpdateContext);
                restartProcess.doCommand(mUpdateContext);
                startService.doCommand(mUpdateContext);
            } catch (Exception e) {
                logger.warn("\nFails to recover deleted files", e);
            }
            throw new Exception("Fails to delete files, aborting update operations...");
        }

        IUpdateCommand copy = new CopyCommand();
        try {
            copy.doCommand(mUpdateContext);
        } catch (Exception ioe) {
            logger.error("\nFails to copy files, recovering files...", ioe);
            try {
                // Recovery undoes the delete first; the copy undo then removes the listed files
                // and copies them back from the revision backup, before temp cleanup and restart.
                delete.undoCommand(mUpdateContext);
                copy.undoCommand(mUpdateContext);
                cleanTempFilesOnFailure();
                restartProcess.doCommand(mUpdateContext);
                startService.doCommand(mUpdateContext);
            } catch (Exception e) {
                logger.error("Fails to recover copied files, please manually copy {} to current working folder ", mUpdateContext.getRevisionBackupFolder());
            }
            throw new Exception("Fails to copy files, aborting update operations...");
        }

        // These last steps run after the new files are in place; each failure is only logged with
        // a hint for manual action, so the next step still runs.
        try {
            startService.doCommand(mUpdateContext);
        } catch (Exception ioe) {
            logger.error("\nFails to start services, please manually start services '{}'", mUpdateContext.getRestartServices());
        }

        try {
            restartProcess.doCommand(mUpdateContext);
        } catch (Exception ioe) {
            logger.error("\nFails to restart processes, please manually start processes '{}'", mUpdateContext.getResumeProcesses());
        }

        try {
            IUpdateCommand chmod = new ChmodCommand();
            chmod.doCommand(mUpdateContext);
        } catch (Exception ioe) {
            logger.error("\nFails to change execution mode, please manually change files '{}'", mUpdateContext.getChangeExecModeFiles());
        }

        // On success the backup folder is removed as well, unlike in the failure cleanup.
        cleanTempFilesOnCompletion();
    }

    /**
     * Each delete has its own try, so one failing folder does not stop the others; the errors are
     * dropped.
     */
    private void cleanTempFilesOnCompletion() {
        try {
            FileUtil.delete(mUpdateContext.getUpdateFolder());
        } catch (IOException e) {

        }
        try {
            FileUtil.delete(mUpdateContext.getUnzipFolder());
        } catch (IOException e) {

        }
        try {
            FileUtil.delete(mUpdateContext.getBackupFolder());
        } catch (IOException e) {

        }
    }

    /**
     * The backup folder is kept because recovery steps that run after this call may still copy
     * files out of the revision backup.
     */
    private void cleanTempFilesOnFailure() {
        try {
            FileUtil.delete(mUpdateContext.getUpdateFolder());
        } catch (IOException e) {

        }
        try {
            FileUtil.delete(mUpdateContext.getUnzipFolder());
        } catch (IOException e) {

        }
    }

    /**
     * Command-line entry that updates from DEFAULT_UPDATE_FOLDER.
     */
    public static void main(String[] args) throws Exception {
        AutoUpdater updater = new AutoUpdater(DEFAULT_UPDATE_FOLDER);
        updater.start();
    }
}
