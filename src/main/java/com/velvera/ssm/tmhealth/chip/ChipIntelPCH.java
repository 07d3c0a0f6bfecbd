/*
 * Reads and clears a chassis-intrusion status bit through the platform's port access for a monitor
 * item. Both switch methods find a base address the same way: they write the item's data address
 * to port 0xd08, read a dword back from port 0xd0c, clear bit 0 and add the item's offset.
 * getSwitchReading then reads bit 0 at that address, and resetSwitch writes to the same address.
 * Every current, voltage, power and fan-divisor method here throws ChipException instead of
 * touching hardware.
 */
package com.velvera.ssm.tmhealth.chip;

import com.velvera.ssm.tmhealth.HWFactory;
import com.velvera.ssm.tmhealth.model.IMonitorItemObject;
import com.velvera.ssm.tmhealth.monitoritem.SwitchFunc;

public class ChipIntelPCH extends ChipGenericHealth {

    /**
     * Clears the status bit that getSwitchReading reports, using the same base-address lookup, so
     * both methods act on the same address for a given item.
     */
    @Override
    public void resetSwitch(IMonitorItemObject aObj) throws ChipException {
        // One-element array that getPortDWord fills in place, acting as an out-parameter for the
        // dword read.
        int[] tcobase = {0};
        // Because of short-circuit &&, the read from 0xd0c runs only after the write to 0xd08
        // succeeds, so a failed write never leads to a read.
        if (HWFactory.setPortDWord(0xd08, aObj.getDataAddress()) &&
                HWFactory.getPortDWord(0xd0c, tcobase)) {
        } else {
            // Either port call returning false ends the reset here, before any address is computed
            // or written.
            throw new ChipException("Fail to clear chassis intrusion status.");
        }

        tcobase[0] &= 0xfffffffe;   //Masks the LSB

        // For example, a raw dword of 0x0461 masks to 0x0460, and with an offset of 4 the status
        // address becomes 0x0464.
        int tcoStatusAddr = tcobase[0] + aObj.getOffset();
        // Uses the same 0x04 argument and address that getSwitchReading reads, so the write lands
        // on the bit that the reading reports.
        setRawReadingNative((byte) 0x04, tcoStatusAddr, (byte) 0, (byte) 1);
    }

    /**
     * To get the reading of a switch.
     *
     * @param aObj, the monitor item assigned to this particular switch.
     * @return see Monitor Item Status
     * @throws ChipException
     */
    @Override
    public int getSwitchReading(IMonitorItemObject aObj) throws ChipException {
        // Only chassis-intrusion items are accepted; any other switch function fails before any
        // port I/O.
        if(aObj.getSwitchFunc() != SwitchFunc.CHASSIS_INTRU){
            throw new ChipException("ChipIntelPCH does not have power status monitor items.");
        }
        // Same out-parameter lookup as in resetSwitch; any change to the address steps must be
        // made in both methods.
        int[] tcobase = {0};
        if (HWFactory.setPortDWord(0xd08, aObj.getDataAddress()) &&
                HWFactory.getPortDWord(0xd0c, tcobase)) {
        } else {
            throw new ChipException("Fail to get chassis intrusion status.");
        }

        tcobase[0] &= 0xfffffffe;   //Masks the LSB

        int tcoStatusAddr = tcobase[0] + aObj.getOffset();
        logger.debug("TCOBASE={}, BASE={}", Integer.toHexString(tcobase[0]), Integer.toHexString(tcoStatusAddr));

        // Only bit 0 of the raw value counts; all other bits are discarded by the & 0x01.
        int statusReading = getRawReadingNative(0, (byte) 0x04, tcoStatusAddr, (byte) 0) & 0x01;

        //A set status bit is reported as 2, a cleared one as 0
        return statusReading == 0 ? 0 : 2;
    }

    /**
     * Callers asking this chip for any current, voltage, power or fan-divisor value get
     * ChipException, not a default number.
     */
    @Override
    public int getCurrentReading(IMonitorItemObject aObj) throws ChipException {
        throw new ChipException("ChipIntelPCH does not have current monitor items.");
    }

    @Override
    public int getCurrentHighLimit(IMonitorItemObject aObj) throws ChipException {
        throw new ChipException("ChipIntelPCH does not have current monitor items.");
    }

    @Override
    public int getCurrentLowLimit(IMonitorItemObject aObj) throws ChipException {
        throw new ChipException("ChipIntelPCH does not have current monitor items.");
    }

    /**
     * Returns 0 for any function name and raw value, without throwing.
     */
    @Override
    protected int getCookedVoltagegReading(String aVoltFunction, int aRawReading) {
        return 0;
    }

    @Override
    public int getVoltageReading(IMonitorItemObject aObj) throws ChipException {
        throw new ChipException("ChipIntelPCH does not have voltage monitor items.");
    }

    @Override
    public int getPowerReading(IMonitorItemObject aObj) throws ChipException {
        throw new ChipException("ChipIntelPCH does not have power monitor items.");
    }

    @Override
    public int getPowerHighLimit(IMonitorItemObject aObj) throws ChipException {
        throw new ChipException("ChipIntelPCH does not have power monitor items.");
    }

    @Override
    public int getPowerLowLimit(IMonitorItemObject aObj) throws ChipException {
        throw new ChipException("ChipIntelPCH does not have power monitor items.");
    }

    @Override
    public int getFanDivisor(IMonitorItemObject aObj) throws ChipException {
        throw new ChipException("ChipIntelPCH does not have fan monitor items.");
    }
}
