/*
 * Looks up a disk's serial number in the text report of the diskid32.exe tool and caches the
 * report after a successful run. getContent returns content supplied through setContent if there
 * is any. Otherwise it finds the executable under ./libs/native on Windows, runs it through cmd,
 * and keeps the summary only on an OK exit code. getSerialNumberByIndex maps a PHYSICALDRIVE
 * device ID to its drive number and extracts the bracketed value after that drive's serial number
 * label.
 */
package com.velvera.ssm.sysinfo.element.diskdrive.impl;

import com.velvera.ssm.common.PlatformUtil;
import com.velvera.ssm.common.io.FileFinder;
import com.velvera.ssm.plugin.ExitCodeEnum;
import com.velvera.ssm.plugin.IPluginState;
import com.velvera.ssm.plugin.PluginInvocater;

import java.io.File;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class Diskid32Parser {

    private static Logger logger = LoggerFactory
            .getLogger(Diskid32Parser.class);
    
    /**
     * After Java unescaping this is \\.\PHYSICALDRIVE, the prefix every accepted device ID must
     * start with.
     */
    private static final String DISK_NAME_HEADER = "\\\\.\\PHYSICALDRIVE";
    private static final String BASE_PATH = "." + File.separator + "libs"
            + File.separator + "native" + File.separator;

    private String mContent = null;

    public Diskid32Parser() {
    }

    public void setContent(String aContent) {
        this.mContent = aContent;
    }

    /**
     * Returns null off Windows or when the executable is not found under the relative base path,
     * which depends on the working directory.
     */
    private String getDiskidPath() {
        final FileFinder ff = new FileFinder(new String[] {BASE_PATH});
        File file = null;
        if (PlatformUtil.isWindows()) {
            file = ff.find("diskid32.exe");
        }
        if (null != file) {
            return file.getPath();
        }
        
        return null;
    }

    public String getContent() {
        if (null != mContent) {
            return mContent;
        }
        String path = this.getDiskidPath();
        if (null == path) {
            return null;
        }
        IPluginState status = null;
        String[] cmd = { "cmd", "/c", path };
        try {
            status = PluginInvocater.execute(cmd);
            // A non-OK exit or an exception leaves mContent null, so the next call runs the tool
            // again.
            if (ExitCodeEnum.OK == status.getExitCode()) {
                mContent = status.getSummary();
            }
        } catch (Exception e) {
        }

        return mContent;
    }

    /**
     * Get disk serial number by disk id (\\.\PHYSICALDRIVE0, \\.\PHYSICALDRIVE1, ...)
     * 
     * @param aDeviceID the disk id
     * @return The serial number
     */
    public String getSerialNumberByIndex(String aDeviceID) {
        // Every failure path in this method returns an empty string, never null.
        if (null == aDeviceID || !aDeviceID.startsWith(DISK_NAME_HEADER)) {
            return "";
        }
        
        final String diskContent = this.getContent();
        if (null == diskContent) {
            return "";
        }
        // For \\.\PHYSICALDRIVE1 the suffix is 1, so the search key becomes "Drive 1 -". A
        // non-numeric suffix leaves aIdx at -1, and the method returns an empty string.
        final String diskIdx = aDeviceID.substring(aDeviceID
                .indexOf(DISK_NAME_HEADER)
                + DISK_NAME_HEADER.length());
        int aIdx = -1;
        try {
            aIdx = Integer.parseInt(diskIdx);
        } catch (Exception e) {
        }
        
        if (-1 == aIdx) {
            return "";
        }
        
        if (-1 == diskContent.indexOf("Drive " + aIdx + " -")) {
            return "";
        }
        
        final int start = diskContent.indexOf("Drive " + aIdx + " -");
        final int found = diskContent.indexOf("Drive Serial Number", start);
        final int end = diskContent.indexOf("Drive Size", start);
        
        String serialNo = null;
        logger.info("start = {}", start);
        logger.info("found = {}", found);
        logger.info("end = {}", end);
        // The serial label must lie after this drive's header and before Drive Size, so a label
        // belonging to a later drive is not picked up. The value is the text inside the next pair
        // of brackets, trimmed.
        if (-1 != start && found > start && end > found) {
            serialNo = diskContent.substring(diskContent.indexOf("[", found) + 1,
                    diskContent.indexOf("]", found));
            serialNo = serialNo.trim();
        }
        if (null == serialNo) {
            return "";
        }
        
        return serialNo;
        
    }
    
}
