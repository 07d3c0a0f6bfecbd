/*
 * Narrows ChipNCT5523D. Temperatures are delegated to GenericTemperatureUtility.fetch, the PECI,
 * TSI and thermal-text checks all answer false, and the switch items its parent implements throw
 * ChipException again.
 */
package com.velvera.ssm.tmhealth.chip;

import com.velvera.ssm.tmhealth.model.IMonitorItemObject;

public class ChipNCT5525D extends ChipNCT5523D
{
    @Override
    public int getTemperatureReading(IMonitorItemObject aObj) throws ChipException
    {
        return GenericTemperatureUtility.fetch(this, aObj);        
    }
    
     @Override
    public boolean isRelativePECIRegister(IMonitorItemObject aObj)
    {   //NCT5525D沒有PECI
        return false;
    }
     
    @Override
    /**
     * NCT5525D沒有TSI項目。
     */
    protected boolean isTSIOfsset(IMonitorItemObject aObj)
    {
        return false;
    }
    
    @Override
    public boolean isSupportThermalText(IMonitorItemObject aObj) throws ChipException
    {
        return false;//NCT5525D不支援。
    } 


    /**
     * Overrides the parent's register-based switch reading, so any switch item configured for this
     * chip fails.
     */
    @Override
    public int getSwitchReading(IMonitorItemObject aObj) throws ChipException {
        throw new ChipException("NCT5525D does not have switch monitor items.");
    }

   
    @Override
    public void resetSwitch(IMonitorItemObject aObj) throws ChipException {
        throw new ChipException("NCT5525D does not have switch monitor items.");
    }
}
