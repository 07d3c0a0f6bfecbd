/*
 * Picks physical disk names from the Uenum list when it holds names, otherwise from the by-path
 * list, then removes CD-ROM names and sorts. The chosen list is edited in place and returned as
 * the same object the caller set. The HAL, hwinfo and iSCSI setters ignore their input.
 */
package com.velvera.ssm.sysinfo.element.diskdrive.impl;

import com.velvera.ssm.sysinfo.element.diskdrive.IEnumLinuxDiskName;

import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class EnumUbuntuDiskName implements IEnumLinuxDiskName {
    private static Logger logger = LoggerFactory
            .getLogger(EnumUbuntuDiskName.class);
    
    private List<String> mCdromDiskNames = null;
    private List<String> mUenumDiskNames  = null;
    private List<String> mLsByPathDiskNames  = null;
    
    public EnumUbuntuDiskName() {
    }

    /**
     * Get physical disk names.
     * 
     * @return A list of disk names or empty
     */
    @Override
    public List<String> getPhysicalDiskNames() {
        logger.debug("all udisk-disks : {}", null == mUenumDiskNames ? "NA" : this.mUenumDiskNames.size());
        logger.debug("all cdrom-disks: {}", null == mCdromDiskNames ? "NA" : this.mCdromDiskNames.size());
        // A Uenum list that is set but empty falls through to the by-path list, which is used even
        // when it is empty.
        if (null != this.mUenumDiskNames
                && !this.mUenumDiskNames.isEmpty()) {
            // remove cdroms
            this.mUenumDiskNames.removeAll(this.mCdromDiskNames);
            // Example: Uenum [sdb, sr0, sda] with CD-ROM [sr0] becomes [sda, sdb], changed within
            // the caller's own list.
            Collections.sort(this.mUenumDiskNames);
            return this.mUenumDiskNames;
        } else if (null != this.mLsByPathDiskNames) {
            // remove cdroms
            this.mLsByPathDiskNames.removeAll(this.mCdromDiskNames);
            Collections.sort(this.mLsByPathDiskNames);
            return this.mLsByPathDiskNames;
        }

        // Reached only when the Uenum names are unset or empty and no by-path list was set.
        return new LinkedList<String>();
    }

    @Override
    public void setHalDiskNames(List<String> aHalDiskNames) {
    }

    @Override
    public void setCdromDiskNames(List<String> aCdromDiskNames) {
        this.mCdromDiskNames = aCdromDiskNames;
    }

    @Override
    public void setHwinfoDiskNames(List<String> aHwinfoDiskNames) {
    }

    @Override
    public void setUenumDiskNames(List<String> aUenumDiskNames) {
        this.mUenumDiskNames = aUenumDiskNames;
    }

    @Override
    public void setLsdiskBypathNIdNames(List<String> aLsByPathDiskNames) {
        this.mLsByPathDiskNames = aLsByPathDiskNames;
    }

    @Override
    public void setIScsiNames(List<String> aIScsiDiskNames) {
    }

}
