/*
 * Adds NCT6102D register ranges to ChipNCT6776F. PECI items are bank 2 offsets 6–13, and a PECI
 * temperature register at bank 0 offset 0x6B gets a fixed high limit of 98. TSI items at bank 0
 * offsets 0x59–0x68 are mapped by getThermalTextValue to NA, LOW, MEDIUM or HIGH text indexes;
 * every other item falls back to the parent.
 */
package com.velvera.ssm.tmhealth.chip;

import com.velvera.ssm.tmhealth.model.IMonitorItemObject;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ChipNCT6102D extends ChipNCT6776F 
{
    private static Logger logger = LoggerFactory.getLogger(ChipNCT6102D.class);
   
    @Override
    public boolean isRelativePECIRegister(IMonitorItemObject aObj)
    {   
        //先確認Bank(slave)，再確認Index是否為PECI項目。
        if( aObj.getSlave()!=2)
            return false;
        
        // Inclusive range, eight offsets from 6 through 13.
        return (aObj.getOffset()>=6 && aObj.getOffset()<=13);
    }
    
    public boolean isPECITempRegister(IMonitorItemObject aObj){
            // Matches exactly one register; the high-limit override below checks it before
            // deferring to the parent.
            return aObj.getSlave() == 0 && aObj.getOffset() == 0x6B;
    }
    
    @Override
    public int getTemperatureHighLimit(IMonitorItemObject aObj) throws ChipException {
        if ( this.isPECITempRegister(aObj) ){
            return 98;
        }else {
            return super.getTemperatureHighLimit(aObj);
        }
    }
   
    @Override
    /**
     * NCT6102D的Thermal Sensor Low字串範圍是slave=0, offset=0x59~0x68。
     */
    protected boolean isTSIOfsset(IMonitorItemObject aObj)
    {   
        //先確認Bank(slave)，再確認Index是否為TSI項目。
        if( aObj.getSlave()!=0)
            return false;
        
        return (aObj.getOffset()>=0x59 && aObj.getOffset()<=0x68);
    }
    
    @Override
    /**
     * 取得TSI項目的高低值
     */
    protected int getThermalTextValue(IMonitorItemObject aObj) throws ChipException
    {
        int temp = 0;

        if( isTSIOfsset(aObj))
        { 
            byte data = getRawReading(aObj.getSource(), aObj.getBusType(), aObj.getSlave(), (byte)aObj.getOffset());
            // The byte is signed, so -0x80 matches raw 0x80; 0x7F, 0x80 and 0x00 all map to NA.
            if(data==0x7F || data== -0x80 || data==0x00)
            {   //0x7F=127
                //0x80=-128
                return ThermalTextEnum.NA.getIndex();
            }

            // Masking with 0xFF gives the unsigned reading, so raw 0x81–0xFF become 129–255 and
            // fall through to HIGH.
            int rawReading = (int)data&0xFF;
            int lowScale = 45;
            int medScale = 60;

            // Both bounds are inclusive. Example: 45 gives LOW, 50 (0x32) gives MEDIUM, and 61
            // gives HIGH.
            if( rawReading<=lowScale )
            {            
                return ThermalTextEnum.LOW.getIndex();
            }
            else if( rawReading>lowScale && rawReading<=medScale )
            {   //介於臨界值45~60者要顯示成Warning。
                return ThermalTextEnum.MEDIUM.getIndex();
            }       

            return ThermalTextEnum.HIGH.getIndex();
        }
        else
            temp = super.getThermalTextValue(aObj);

        return temp;
    }
}
