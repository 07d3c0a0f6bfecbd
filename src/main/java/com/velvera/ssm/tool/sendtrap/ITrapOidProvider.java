/*
 * Supplies SsmTrap entries by name from a table that buildTable fills or refills.
 */
package com.velvera.ssm.tool.sendtrap;

public interface ITrapOidProvider {

    /**
     * (Re)reads the trap table.
     */
    void buildTable();

    /**
     * The trap of that name, or null.
     */
    SsmTrap getTrap(String aName);
}
