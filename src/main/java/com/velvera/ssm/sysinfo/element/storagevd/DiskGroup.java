/*
 * Mutable holder for one disk group, fixed by adapter and group id, that collects the target IDs
 * of its virtual drives and an ordered array-to-span map.
 */
package com.velvera.ssm.sysinfo.element.storagevd;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * One disk group of a RAID adapter: its virtual drives (target IDs) and its arrays with their
 * spans.
 */
public class DiskGroup {
    private final int mAdapterId;
    private final int mDiskGroupId;
    private final List<String> mVDs = new ArrayList<String>();
    private final Map<String, String> mArrayIds = new LinkedHashMap<String, String>();

    public DiskGroup(int aAdapterId, int aDiskGroupId) {
        mAdapterId = aAdapterId;
        mDiskGroupId = aDiskGroupId;
    }

    public int getAdapterId() {
        return mAdapterId;
    }

    public int getDiskGroupId() {
        return mDiskGroupId;
    }

    /**
     * Returns the live list, so changes made by the caller show up here; duplicates are kept in
     * the order they were added.
     */
    public List<String> getVDs() {
        return mVDs;
    }

    public void addVG(String aTargetId) {
        mVDs.add(aTargetId);
    }

    /**
     * Array ID to span ID.
     */
    public Map<String, String> getArrayIds() {
        return mArrayIds;
    }

    /**
     * A repeated array ID replaces its span but keeps its first position, e.g. adding ("1","0")
     * and then ("1","2") leaves the single entry 1 to 2.
     */
    public void addArrayId(String aArrayId, String aSpanId) {
        mArrayIds.put(aArrayId, aSpanId);
    }
}
