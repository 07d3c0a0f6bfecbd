package com.velvera.ssm.agent.update;

import com.velvera.ssm.agent.UpdateTypeEnum;

/**
 * UpdateContext store properties provided by {@link bootstrap.properties} file and is
 * a main parameter of all the operations.
 */
public class UpdateContext {

    /** The back up files ({@link bootstrap.properties}) */
    private String[] mBackupFiles = null;
    /** The copied files ({@link bootstrap.properties}) */
    private String[] mCopiedFiles = null;
    /** The deleted files ({@link bootstrap.properties}) */
    private String[] mDeletedFiles = { "SSMSuperD.ini" };
    /** The change executable mode files list ({@link bootstrap.properties}) */
    private String[] mChangeExecModeFiles = null;
    /** Stop service objects ({@link bootstrap.properties}) */
    private String[] mStopServices = null;
    /** Restart service objects */
    private String[] mRestartServices = new String[] {};
    /** The update type. Please check the {@link bootstrap.properties} */
    private UpdateTypeEnum mUpdateType = null;
    /** The folder that stores update file. */
    private String mUpdateFolder = null;
    /** The update file name. It is set by {@link UpdateFileBuilder}*/
    private String mUpdateFile = null;
    /** The working folder is where updating is processed */
    private String mWorkingFolder = null;
    /** The folder that stores the content of backup */
    private String mBackupFolder = null;
    /** The folder that keeps the content of unzip file */
    private String mUnzipFolder = null;
    /** The revision backup folder */
    private String mRevisionBackupFolder = null;
    /** The kill processes associated with the value
     * from the 'KILL_PROC_CMD_WIN'/'KILL_PROC_CMD_LINUX'*/
    private String[] mKillProcesses = null;
    /** Restart the killed processes */
    private String[] mRestartProcesses = null;
    /** The processes to resume */
    private String[] mResumeProcesses = null;
    
    /**
     * Returns the stored array itself, not a copy, so changes made by a caller show up in this
     * context; the same holds for every array getter here.
     */
    public String[] getBackupFiles() {
        return mBackupFiles;
    }
    
    public void setBackupFiles(String[] aBackupFiles) {
        mBackupFiles = aBackupFiles;
    }
    
    public String getBackupFolder() {
        // A null folder, whether never set or set back to null, falls back to "_backupfolder" and
        // is stored, so later calls return that same value; the unzip, update and working folders
        // follow this rule.
        if (null == mBackupFolder) {
            mBackupFolder = "_backupfolder";
        }
        return mBackupFolder;
    }
    
    public void setBackupFolder(String aBackupFolder) {
        mBackupFolder = aBackupFolder;
    }
    
    public String getUnzipFolder() {
        if (null == mUnzipFolder) {
            mUnzipFolder = "_unzipfolder";
        }
        return mUnzipFolder;
    }
    
    public void setUnzipFolder(String aUnzipFolder) {
        mUnzipFolder = aUnzipFolder;
    }
    
    public String[] getCopiedFiles() {
        return mCopiedFiles;
    }
    
    public void setCopiedFiles(String[] aCopiedFiles) {
        mCopiedFiles = aCopiedFiles;
    }
    
    /**
     * Unlike the other file lists this one starts as {"SSMSuperD.ini"} rather than null, and keeps
     * that value until a setter replaces it.
     */
    public String[] getDeletedFiles() {
        return mDeletedFiles;
    }
    
    public void setDeletedFiles(String[] aDeletedFiles) {
        mDeletedFiles = aDeletedFiles;
    }
    
    public String[] getChangeExecModeFiles() {
        return mChangeExecModeFiles;
    }
    
    public void setChangeExecModeFiles(String[] aChangeExecModeFiles) {
        mChangeExecModeFiles = aChangeExecModeFiles;
    }
    
    public String[] getStopServices() {
        return mStopServices;
    }
    
    public void setStopServices(String[] aStopServices) {
        mStopServices = aStopServices;
    }
    
    /**
     * Starts as an empty array, so callers get no entries rather than null until it is set.
     */
    public String[] getRestartServices() {
        return mRestartServices;
    }
    
    public void setRestartServices(String[] aRestartServices) {
        mRestartServices = aRestartServices;
    }
    
    public String[] getKillProcesses() {
        return mKillProcesses;
    }
    
    public void setKillProcesses(String[] aKillProcesses) {
        this.mKillProcesses = aKillProcesses;
    }
    
    public String[] getRestartProcesses() {
        return mRestartProcesses;
    }
    
    public void setRestartProcesses(String[] aRestartProcesses) {
        this.mRestartProcesses = aRestartProcesses;
    }
    
    public String[] getResumeProcesses() {
        return mResumeProcesses;
    }
    
    public void setResumeProcesses(String[] aResumeProcesses) {
        this.mResumeProcesses = aResumeProcesses;
    }
    
    public UpdateTypeEnum getUpdateType() {
        return mUpdateType;
    }
    
    public void setUpdateType(UpdateTypeEnum aUpdateType) {
        mUpdateType = aUpdateType;
    }
    
    public String getUpdateFolder() {
        if (null == mUpdateFolder) {
            mUpdateFolder = "_updatefolder";
        }
        return mUpdateFolder;
    }
    
    public void setUpdateFolder(String aUpdateFolder) {
        mUpdateFolder = aUpdateFolder;
    }
    
    /**
     * Null until UpdateFileBuilder sets it, and it stays null when no zip in the update folder
     * qualifies.
     */
    public String getUpdateFile() {
        return mUpdateFile;
    }
    
    public void setUpdateFile(String aUpdateFile) {
        mUpdateFile = aUpdateFile;
    }
    
    public String getWorkingFolder() {
        // The default "." is relative, so it resolves against the process working directory.
        if (null == mWorkingFolder) {
            mWorkingFolder = ".";
        }
        return mWorkingFolder;
    }
    
    public void setWorkingFolder(String aWorkingFolder) {
        mWorkingFolder = aWorkingFolder;
    }

    /**
     * There is no lazy default here; this returns null until it is set.
     */
    public String getRevisionBackupFolder() {
        return mRevisionBackupFolder;
    }

    public void setRevisionBackupFolder(String aRevisionBackupFolder) {
        mRevisionBackupFolder = aRevisionBackupFolder;
    }
    
}
