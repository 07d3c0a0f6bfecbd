/*
 * WMI query access for the Windows readers. It runs a query built from a class name with an
 * optional where clause, or a full query string, and returns String[][] records for the given
 * fields and display fields, or raw values from a namespace.
 */
package com.velvera.ssm.sysinfo.core;

import java.util.List;

/**
 * WMI access on Windows.
 */
public interface IWindowsElement {
    String[][] getRecords(String[] aFields, String[] aDisplayFields, String aClassName);

    String[][] getRecords(String[] aFields, String[] aDisplayFields, String aClassName, String aWhereClause);

    String[][] getRecords(String aQueryString, String[] aFields, String[] aDisplayFields);

    List<String> getValues(String[] aFields, String aClassName, String aNamespace);

    List<String> getValues(String aQueryString, String aNamespace);

    List<String> getPackedRecord(List<String> aRecord, List<String> aValues, String[] aDisplayFields, String[] aFields);
}
