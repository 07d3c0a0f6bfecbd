/*
 * An element reader factory that also returns records directly for an element name (all of them,
 * by position or by field filter) and its fields; the record methods can throw the checked
 * SysInfoException.
 */
package com.velvera.ssm.sysinfo.core;

import com.velvera.ssm.sysinfo.cli.SysInfoNameEnum;

import java.util.Map;

public interface ISysInfoFactory extends IElementInfoFactory {
    String[][] getRecords(SysInfoNameEnum aDevice) throws SysInfoException;

    String[][] getRecords(SysInfoNameEnum aDevice, Integer[] aIndexes) throws SysInfoException;

    String[][] getRecords(SysInfoNameEnum aDevice, Map<String, String> aFilterMap) throws SysInfoException;

    String[] getField(SysInfoNameEnum aDevice);
}
