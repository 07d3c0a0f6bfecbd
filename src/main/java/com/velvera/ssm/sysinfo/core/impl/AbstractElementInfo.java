/*
 * Gives element readers position and field-value filtering, record building and a per-instance
 * store of command outputs, all resting on the subclass's getRecords() and getDisplayFields().
 * Subclasses build each record with combineResult and return their list through returnResult. Both
 * filter methods call getRecords() again on every call.
 */
package com.velvera.ssm.sysinfo.core.impl;

import com.velvera.ssm.sysinfo.core.IElement;
import com.velvera.ssm.sysinfo.core.IElementInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Base of the element readers. A record is a flat array of alternating display field names and
 * values, in the order of getDisplayFields().
 */
public abstract class AbstractElementInfo implements IElementInfo {

    /**
     * Command outputs a reader keeps for the life of the instance, by key.
     */
    private final Map<String, Object> mContents = new HashMap<>();

    /**
     * Picks records by 1-based position; positions out of range are skipped.
     */
    @Override
    public String[][] getRecords(Integer[] aIndexes) {
        // Example with 3 records: indexes {2, 0, 5, null} give only record 2, and {1, 1} gives
        // record 1 twice. A null array throws NullPointerException.
        String[][] all = getRecords();
        List<String[]> result = new ArrayList<>();
        for (Integer idx : aIndexes) {
            if (null != idx && idx >= 1 && idx <= all.length) {
                result.add(all[idx - 1]);
            }
        }
        return returnResult(result);
    }

    /**
     * Keeps the records whose fields hold every given value; field names match exactly, values
     * ignore case.
     */
    @Override
    public String[][] getRecords(Map<String, String> aFilterMap) {
        List<String[]> result = new ArrayList<>();
        for (String[] record : getRecords()) {
            int matched = 0;
            for (int i = 0; i + 1 < record.length; i += 2) {
                // Field names that are not filter keys return null here and are not counted.
                String value = aFilterMap.get(record[i]);
                if (null != value && value.equalsIgnoreCase(fVal(record[i + 1]))) {
                    matched++;
                }
            }
            // Example: filter {Manufacturer=abc} keeps a record whose Manufacturer is " ABC ",
            // because fVal trims it. An empty filter keeps every record, and a key the record
            // lacks drops the record.
            if (matched == aFilterMap.size()) {
                result.add(record);
            }
        }
        return returnResult(result);
    }

    /**
     * Returns null here; element types with a value object override it.
     */
    @Override
    public IElement getFirst() {
        return null;
    }

    /**
     * Pairs each display field with the value at the same position; missing values become "".
     */
    protected void combineResult(List<String[]> aResult, String[] aValues) {
        String[] fields = getDisplayFields();
        String[] record = new String[fields.length * 2];
        for (int i = 0; i < fields.length; i++) {
            record[2 * i] = fields[i];
            // Example: fields {A, B, C} with values {" x ", null} give [A, x, B, "", C, ""];
            // values beyond the last field are dropped.
            record[2 * i + 1] = (i < aValues.length) ? fVal(aValues[i]) : "";
        }
        aResult.add(record);
    }

    protected Object getContentProvider(String aKey) {
        // Returns null when nothing is stored under aKey.
        return mContents.get(aKey);
    }

    protected void addContentProvider(String aKey, Object aContent) {
        // A second call with the same key replaces the earlier content.
        mContents.put(aKey, aContent);
    }

    protected String[][] returnResult(List<String[]> aResult) {
        // An empty list gives a zero-length array, never null; AbstractBaseboardInfo.getFirst
        // relies on this.
        return aResult.toArray(new String[aResult.size()][]);
    }

    /**
     * null becomes "", other values are trimmed.
     */
    protected String fVal(String aValue) {
        return (null == aValue) ? "" : aValue.trim();
    }
}
