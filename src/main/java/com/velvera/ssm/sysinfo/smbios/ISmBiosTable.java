/*
 * Common view of a parsed SMBIOS structure: its type number and its handle.
 */
package com.velvera.ssm.sysinfo.smbios;

/**
 * One SMBIOS structure.
 */
public interface ISmBiosTable {
    int getType();

    int getHandle();
}
