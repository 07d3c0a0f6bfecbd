/*
 * Selects physical disk names from HAL and hwinfo lists set beforehand, excluding CD-ROM names and
 * returning them sorted. Both lists must be set. A non-empty hwinfo list is merged with the HAL
 * list into a new list, while an empty one leaves the HAL list to be filtered in place. Only the
 * HAL, CD-ROM and hwinfo setters store their input.
 */
package com.velvera.ssm.sysinfo.element.diskdrive.impl;

import com.velvera.ssm.common.SetUtil;
import com.velvera.ssm.sysinfo.element.diskdrive.IEnumLinuxDiskName;

import java.util.Collection;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class EnumSuseDiskName implements IEnumLinuxDiskName {
    private static Logger logger = LoggerFactory
            .getLogger(EnumSuseDiskName.class);
    
    private List<String> mHalDiskNames = null;
    private List<String> mCdromDiskNames = null;
    private List<String> mHwinfoDiskNames = null;
    
    public EnumSuseDiskName() {
    }

    /**
     * Get physical disk names.
     * 
     * @return A list of disk names or empty
     */
    @Override
    public List<String> getPhysicalDiskNames() {
        // If either list is unset, a new empty list is returned, even when the other one holds
        // names.
        if (null == this.mHalDiskNames
                || null == this.mHwinfoDiskNames) {
            return new LinkedList<String>();
        }
        
        logger.debug("all hal-disks : {}", this.mHalDiskNames.size());
        logger.debug("all hwinfo-disks : {}", this.mHwinfoDiskNames.size());
        logger.debug("all cdrom-disks: {}", null == this.mCdromDiskNames ? "NA" : this.mCdromDiskNames.size());
        
        Collection<String> union = null;
        // The merged and filtered names are copied into a new LinkedList, and that copy is what
        // gets sorted and returned.
        if (!this.mHwinfoDiskNames.isEmpty()) { // from hwinfo
            union = SetUtil.union(this.mHalDiskNames, this.mHwinfoDiskNames);
            Collection<String> diff = SetUtil.difference(union, this.mCdromDiskNames);
            List<String> result = new LinkedList<String>(diff); // convert to list
            Collections.sort(result);
            return result;
        } else {
            // Eliminate cdrom-disk
            this.mHalDiskNames.removeAll(this.mCdromDiskNames);
            // The HAL list was stored by reference, so removing CD-ROM names from it and sorting
            // it changes the caller's own list object, which is then returned.
            Collections.sort(this.mHalDiskNames);
            return this.mHalDiskNames;
        }
    }

    @Override
    public void setHalDiskNames(List<String> aHalDiskNames) {
        this.mHalDiskNames = aHalDiskNames;
    }

    @Override
    public void setCdromDiskNames(List<String> aCdromDiskNames) {
        this.mCdromDiskNames = aCdromDiskNames;
    }

    @Override
    public void setHwinfoDiskNames(List<String> aHwinfoDiskNames) {
        this.mHwinfoDiskNames = aHwinfoDiskNames;
    }

    @Override
    public void setUenumDiskNames(List<String> aUenumDiskNames) {
    }

    @Override
    public void setLsdiskBypathNIdNames(List<String> aLsByPathDiskNames) {
    }

    @Override
    public void setIScsiNames(List<String> aIScsiDiskNames) {
    }

}
