package com.velvera.ssm.sysinfo.smbios;

import java.util.List;

/**
 * Gives the SMBIOS structures of the running machine.
 */
public interface ISmBiosProvider {
    /**
     * The structures of the given type in table order; empty when there are none or the table
     * cannot be read.
     */
    List<ISmBiosTable> getTablesByType(int aType);
}
