/*
 * Reuses ChipNCT6776F but implements switch items as one bit in a register at the item's data
 * address plus a parameter offset, and refuses current and power items. getSwitchReading tests the
 * first parameter's bit mask. resetSwitch reads the register, sets the second parameter's mask
 * bits and writes it back.
 */
package com.velvera.ssm.tmhealth.chip;

import com.velvera.ssm.tmhealth.model.IMonitorItemObject;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ChipNCT5523D extends ChipNCT6776F
{
 
    private static Logger logger = LoggerFactory.getLogger(ChipNCT5523D.class);

    
    
    /**
     * 讀取switch項目的狀態。
     */
    @Override
    public int getSwitchReading(IMonitorItemObject aObj) throws ChipException
    {
        // The register address is the item's data address plus the first parameter's offset.
        int address = aObj.getDataAddress() + aObj.getParaIndex1().getOffset();
        
        byte reading = 0;
        boolean isSuccess = false;
        try
        {
            // The address goes in the slave argument with bus type 0x04 and register 0;
            // setRawReading in resetSwitch uses the same arguments.
            reading = getRawReading(0, (byte)0x04, address, (byte)0x00);
            isSuccess = true;
        }
        finally
        {
            // Runs even when the read throws, so the failure is logged with isSuccess=false before
            // the exception propagates.
            if (logger.isDebugEnabled())
            {
                logger.debug("isSuccess={}, address={}, reading={}", isSuccess, address, reading);
            }
        }

        // Maps the masked bit to 0 or 2. Example: a mask of 0x10 with reading 0x30 gives 2, and
        // with reading 0x20 gives 0.
        return ((reading & aObj.getParaIndex1().getBitMask())==0)?0:2;
    }

    /**
     * 重設switch項目。
     */
    @Override
    public void resetSwitch(IMonitorItemObject aObj) throws ChipException
    {   
        // Uses the second parameter's offset and mask, which are separate from those used for
        // reading the switch.
        int address = aObj.getDataAddress() + aObj.getParaIndex2().getOffset();
        byte reading = getRawReading(0, (byte)0x04, address, (byte)0x00);
        // Read-modify-write: OR-ing the mask keeps the other bits. Example: reading 0x21 with mask
        // 0x04 writes 0x25.
        setRawReading((byte)0x04, address, (byte)0x00, (byte)(reading|aObj.getParaIndex2().getBitMask()));
    }

    @Override
    public int getCurrentHighLimit(IMonitorItemObject obj) throws ChipException
    {
        throw new ChipException("NCT552xD does not have current monitor items.");
    }

    @Override
    public int getCurrentLowLimit(IMonitorItemObject obj) throws ChipException
    {
        throw new ChipException("NCT552xD does not have current monitor items.");
    }

    @Override
    public int getCurrentReading(IMonitorItemObject obj) throws ChipException
    {
        throw new ChipException("NCT552xD does not have current monitor items.");
    }
    
    @Override
    public int getPowerHighLimit(IMonitorItemObject aObj) throws ChipException
    {
        throw new ChipException("NCT552xD does not have power monitor items.");
    }

    @Override
    public int getPowerLowLimit(IMonitorItemObject aObj) throws ChipException
    {
        throw new ChipException("NCT552xD does not have power monitor items.");
    }

    @Override
    public int getPowerReading(IMonitorItemObject aObj) throws ChipException
    {
        throw new ChipException("NCT552xD does not have power monitor items.");
    }
}
