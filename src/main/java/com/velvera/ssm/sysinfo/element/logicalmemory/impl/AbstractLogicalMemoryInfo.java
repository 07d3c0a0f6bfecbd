/*
 * Defines the logical memory record and turns its first row into a LogicalMemory object. The
 * columns come from LogicalMemoryEnum labels, and getFirst reads values back with the same
 * constants, so both sides stay in step. The rows themselves come from the platform subclass's
 * getRecords.
 */
package com.velvera.ssm.sysinfo.element.logicalmemory.impl;

import com.velvera.ssm.sysinfo.core.IElement;
import com.velvera.ssm.sysinfo.core.impl.AbstractElementInfo;
import com.velvera.ssm.sysinfo.element.ElementRecord;
import com.velvera.ssm.sysinfo.element.logicalmemory.LogicalMemoryEnum;

/**
 * Base of the logical memory readers.
 */
public abstract class AbstractLogicalMemoryInfo extends AbstractElementInfo {

    /**
     * Record fields in order; the platform readers give their values in this order.
     */
    @Override
    public String[] getDisplayFields() {
        // Builds a new array on every call, in the enum's declaration order, which is the order
        // subclasses must fill their rows.
        return new String[] { LogicalMemoryEnum.TOTAL_VISIBLE.getDisplayName(), LogicalMemoryEnum.TOTAL_VM_SIZE.getDisplayName(),
                LogicalMemoryEnum.FREE_VM.getDisplayName(), LogicalMemoryEnum.SIZE_IN_PAGE.getDisplayName(),
                LogicalMemoryEnum.FREE_PM.getDisplayName() };
    }

    /**
     * The first record as a value object; null when there is none.
     */
    @Override
    public IElement getFirst() {
        // Calls the subclass's getRecords on every getFirst call; nothing is cached here.
        String[][] records = getRecords();
        if (0 == records.length) {
            return null;
        }
        // Only records[0] is read; any further rows are ignored.
        LogicalMemory lm = new LogicalMemory();
        lm.setTotalPhysicalMemory(ElementRecord.get(records[0], LogicalMemoryEnum.TOTAL_VISIBLE));
        lm.setTotalVirtualMemory(ElementRecord.get(records[0], LogicalMemoryEnum.TOTAL_VM_SIZE));
        lm.setAvailableVirtualMemory(ElementRecord.get(records[0], LogicalMemoryEnum.FREE_VM));
        lm.setTotalPageFileSpace(ElementRecord.get(records[0], LogicalMemoryEnum.SIZE_IN_PAGE));
        lm.setAvailablePhysicalMemory(ElementRecord.get(records[0], LogicalMemoryEnum.FREE_PM));
        return lm;
    }
}
