/*
 * Chooses the physical disk names for this platform from name lists that callers set beforehand,
 * removing CD-ROM names and sorting the result. When an iSCSI list has been set, the HAL, by-path
 * and iSCSI lists are merged into a new list. Otherwise only the HAL list is used, and it is
 * edited in place. The hwinfo and Uenum setters ignore their input.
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

public class EnumRhelDiskName implements IEnumLinuxDiskName {
    private static Logger logger = LoggerFactory
            .getLogger(EnumRhelDiskName.class);
    
    /**
     * The lists are stored by reference, not copied, so the in-place branch of
     * getPhysicalDiskNames changes the caller's own list.
     */
    private List<String> mHalDiskNames = null;
    private List<String> mCdromDiskNames = null;
    private List<String> mLsByPathDiskNames  = null;
    private List<String> mIScsiDiskNames  = null;
    
    public EnumRhelDiskName() {
    }

    /**
     * Get physical disk names.
     * 
     * @return A list of disk names or empty
     */
    @Override
    public List<String> getPhysicalDiskNames() {
        // With neither a HAL nor a by-path list set, a new empty list is returned, even if an
        // iSCSI list was set.
        if (null == this.mHalDiskNames
                && null == this.mLsByPathDiskNames) {
            return new LinkedList<String>();
        }
        
        logger.debug("all hal-disks : {}", null == mHalDiskNames ? "NA" : this.mHalDiskNames.size());
        logger.debug("all lsbypath-disks : {}", null == mLsByPathDiskNames ? "NA" : this.mLsByPathDiskNames.size());
        logger.debug("all cdrom-disks: {}", null == mCdromDiskNames ? "NA" : this.mCdromDiskNames.size());
        logger.debug("all iscsi-disks : {}", null == mIScsiDiskNames ? "NA" : this.mIScsiDiskNames.size());
        
        // Any non-null iSCSI list, even an empty one, selects the merge branch.
        if (null != this.mIScsiDiskNames) { // for iscsi
            Collection<String> union = SetUtil.union(this.mHalDiskNames, this.mLsByPathDiskNames);
            union = SetUtil.union(union, this.mIScsiDiskNames);
            Collection<String> diff = SetUtil.difference(union, this.mCdromDiskNames);
            
            List<String> result = new LinkedList<String>(diff); // convert to list
            Collections.sort(result);
            return result;
        } else {
            if (null == this.mHalDiskNames) {
                // This empty list is immutable, unlike the new list returned by the first empty
                // case.
                return Collections.emptyList();
            }
            
            // Removes the CD-ROM names from the stored list itself and sorts it, so the returned
            // object is the same list that was passed to setHalDiskNames.
            this.mHalDiskNames.removeAll(this.mCdromDiskNames);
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
    }

    @Override
    public void setUenumDiskNames(List<String> aUenumDiskNames) {
    }

    @Override
    public void setLsdiskBypathNIdNames(List<String> aLsByPathDiskNames) {
        this.mLsByPathDiskNames = aLsByPathDiskNames;
    }

    @Override
    public void setIScsiNames(List<String> aIScsiDiskNames) {
        this.mIScsiDiskNames = aIScsiDiskNames;
    }

}
