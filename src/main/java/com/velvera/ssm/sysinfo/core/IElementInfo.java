/*
 * Contract of an element reader: all records, records chosen by position or by field values, the
 * field order, and the first record as an object.
 */
package com.velvera.ssm.sysinfo.core;

import java.util.Map;

/**
 * Reader of one system information element type. Each record is a flat array of alternating
 * field names and values.
 */
public interface IElementInfo {
    String[][] getRecords();

    String[][] getRecords(Integer[] aIndexes);

    String[][] getRecords(Map<String, String> aFilterMap);

    String[] getDisplayFields();

    IElement getFirst();
}
