/*
 * Reads DDR3 DIMM temperatures in one of two ways: from the BMC over IPMI KCS, or by switching an
 * SMBus mux driven by southbridge GPIO bits and reading a sensor register directly. On the direct
 * path, initialize scans PCI configuration space once for one of two known ID dwords. It stores
 * the GPIO base and the matched ID in static fields that every instance shares. switchSMBus then
 * uses those fields to set the mux bits chosen by the item's offset, so the two calls must run in
 * that order. Every fan, voltage, current, power and switch query is refused with ChipException.
 */
package com.velvera.ssm.tmhealth.chip;

import com.velvera.ssm.ipmi.IpmiUtil;
import com.velvera.ssm.tmhealth.HWFactory;
import com.velvera.ssm.tmhealth.model.IMonitorItemObject;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 處理DDR3 memory DIMM溫度監控項目。
 *
 */
public class ChipMEMDIMMDDR3 extends ChipGenericHealth
{
    /**
    * {@link Logger}物件。
    */   
    private static final Logger logger = LoggerFactory.getLogger(ChipMEMDIMMDDR3.class);

    /**
    * 是否為第一次執行；GPIO base address只需抓取一次。
    */
    private static boolean firstRun = true;

    /**
    * 會根據不同的主機板，有不同的GPIO base address。
    */
    private static int GPIOBaseAddr = 0;

    /**
    * PCI device id。
    */
    private static int PCIDeviceID  = 0;
    /**
     * Whole ID dword read from configuration register 0 of each scanned slot during the scan; it
     * is compared in full, not split into parts.
     */
    static final int Intel_ICH10 = 0x3A168086;
    static final int AMD_SP5100  = 0x10024385;

    /**
    * 抓取GPIO Base Address。
    */
    private static void initialize(IMonitorItemObject aObj)
    {
        // Both initialize and switchSMBus take this class-level lock, so the scan, any mux change
        // and the shared static fields are never touched by two threads at once.
        synchronized(HWFactory.SuperMon.class)
        {
            // firstRun is checked inside the lock, so threads that race on the first call still
            // run the scan only once.
            if (!firstRun) 
            {   
                //只做一次即可。
                return;   
            }

            byte highGpio = aObj.getChip().getMotherboardObject().getHighGpio();
            byte lowGpio  = aObj.getChip().getMotherboardObject().getLowGpio();
            // Returns without clearing firstRun, so the GPIO check repeats on every call and
            // PCIDeviceID stays 0; switchSMBus then returns true at its own zero-GPIO check.
            if (highGpio == 0 && lowGpio == 0)
            {
                logger.debug("There is no need to check the GPIO base address.");
                return;
            }
            //以0x800為間隔逐一檢查PCI configuration address。
            for (int i=0; i<768; i++)
            {
                // Uses the standard PCI configuration-address layout with the enable bit set and
                // register 0. Each step of 0x800 moves to the next device number at function 0, so
                // 768 steps cover 24 buses of 32 devices each.
                int address = 0x80000000 + i*0x800;
                logger.debug("Check address:{} for GPIO Base Address. (i={})", "0x"+Integer.toHexString(address), i);
                // The address must be latched on 0xCF8 before 0xCFC is read, because the data port
                // returns the dword for whatever address was written last.
                HWFactory.setPortDWord(0x00000CF8, address);
                logger.debug("getPortDWord[1].");
                int[] data = new int[] {0};
                HWFactory.getPortDWord(0x00000CFC, data);
                int value  = data[0];
                logger.debug("Data read from address:{} is:{}", "0x"+Integer.toHexString(address), "0x"+Integer.toHexString(value));
                // On the Intel match, a second read of configuration register 0x48 of the same
                // slot supplies the GPIO base address.
                if (value == Intel_ICH10)
                {
                    address = 0x80000000 + i*0x800 + 0x48;
                    HWFactory.setPortDWord(0x00000CF8, address);
                    logger.debug("getPortDWord[2].");
                    HWFactory.getPortDWord(0x00000CFC, data);
                    value = data[0];
                    logger.debug("Data read from Intel_ICH10 is:{}", value);
                    GPIOBaseAddr = value & 0xFFFFFFFE; //Bit[0] is the enable bit.
                    PCIDeviceID  = Intel_ICH10;
                    break;
                }
                else if (value == AMD_SP5100)
                {
                    // On the AMD match, the stored base is the configuration address of the
                    // matched slot itself, not a value read from it.
                    GPIOBaseAddr = 0x80000000 + i*0x800;
                    PCIDeviceID  = AMD_SP5100;
                    break;
                }
            }
            // If no slot matches, both fields stay 0 but firstRun still becomes false, so the scan
            // never runs again and later switchSMBus calls return false.
            logger.debug("GPIOBaseAddr={}, GPIOBaseAddr+0x38={}, PCIDeviceID={}", getHexString(GPIOBaseAddr), getHexString(GPIOBaseAddr+0x38), getHexString(PCIDeviceID));
            //之後就不再執行。
            firstRun = false;
        }
    }

    private static String getHexString(int value)
    {
        return "0x" + Integer.toHexString(value);
    }

    /**
    * 切換SMBus的GPIO mux，用以抓取該記憶體模組的溫度資訊。
    */
    private static boolean switchSMBus(IMonitorItemObject aObj)
    {
        synchronized(HWFactory.SuperMon.class)
        {
            byte highGpio = aObj.getChip().getMotherboardObject().getHighGpio();
            byte lowGpio = aObj.getChip().getMotherboardObject().getLowGpio();
            // The mux selector is the item's offset cast to a byte, so only its low 8 bits count.
            byte aMux = (byte) aObj.getOffset();

            // Boards with both GPIO numbers at 0 need no mux, so this returns success without
            // touching hardware and without reading the scan results.
            if (highGpio == 0x00 && lowGpio == 0x00)
            {
                logger.debug("There is no need to switch the GPIO.");
                logger.debug("High GPIO={}, Low GPIO={}", getHexString(highGpio), getHexString(lowGpio));
                return true;
            }

            if (PCIDeviceID == Intel_ICH10)
            {
                logger.debug("getPortDWord[3].");
                //Intel platform
                int[] data = new int[] {0};
                // The GPIO dword is read from GPIOBaseAddr+0x38; every Intel branch below edits
                // this one value and writes it back to the same address.
                boolean b0 = HWFactory.getPortDWord(GPIOBaseAddr+0x38, data);
                logger.debug("[0]Calling HWFactory.getPortDWord({},{}), value={}, return={}", getHexString(GPIOBaseAddr+0x38), data, getHexString(data[0]), b0);
                int value = data[0];

                logger.debug("High GPIO={}, Low GPIO={}, value={}", getHexString(highGpio), getHexString(lowGpio), getHexString(value));
                // This branch matches on lowGpio alone and uses bit 1 as a one-bit mux, so only
                // selectors 0 and 1 change the value.
                if (lowGpio == 0x21)
                {   
                    // The value is written back only when the current bit differs from the
                    // selector, so repeated reads of the same DIMM cause no writes. For a selector
                    // above 1 the comparison always differs, and the default case then writes back
                    // the unchanged value.
                    if (((value >> 1) & 0x01) != aMux)    
                    {
                        switch(aMux)
                        {
                           case 0x00:
                               {   //Set GPIO to 'Low'
                                   // Example: a value of 0x00000006 with selector 0 becomes
                                   // 0x00000004, with only bit 1 cleared and all other GPIO bits
                                   // kept.
                                   value &= 0xFFFFFFFD;     
                               }
                               break;
                           case 0x01:
                               {   //Set GPIO to 'High'
                                   value |= 0x00000002;    
                               }
                               break;
                           default: 
                               {
                                   //do nothing
                               }
                        }

                        //Set the value to GPIOB.
                        boolean b1 = HWFactory.setPortDWord(GPIOBaseAddr+0x38, value);
                        logger.debug("[1]Calling HWFactory.setPortDWord({},{}), return={}", getHexString(GPIOBaseAddr+0x38), getHexString(value), b1);
    
                        //for debug
                        if (logger.isDebugEnabled())
                        {
                            // This re-read only fills data for the log line; value, which was
                            // already written, is not changed by it.
                            boolean b1_1 = HWFactory.getPortDWord(GPIOBaseAddr+0x38, data);
                            logger.debug("[1]Calling HWFactory.getPortDWord({},{}), value={}, return={}", getHexString(GPIOBaseAddr+0x38), data, getHexString(data[0]), b1_1);
                        }
                    }
                    else
                    {
                        logger.debug("No need to switch mux: mux={}, value={}", aMux, getHexString(value));
                    }
                }
                else if (highGpio == 0x35 && lowGpio == 0x34)
                {   //Intel platform, mux bits are bit21:bit20
                    // Two-bit mux on bits 21:20. Example: a value of 0x00100000 (field 1) with
                    // selector 2 sets bit 21 and clears bit 20, giving 0x00200000 (field 2).
                    if (((value >> 20) & 0x03) != aMux)    
                    {
                        switch(aMux)
                        {
                           case 0x00:
                               {
                                   // Clears both mux bits at once and leaves the other bits of the
                                   // dword as read.
                                   value &= 0xFFCFFFFF; 
                                   logger.debug("MUX=0x00, value={}", "0x"+Integer.toHexString(value));   
                               }
                               break;
                           case 0x01:
                               {
                                   // Each two-bit case sets one bit and clears the other, so the
                                   // field ends up equal to the selector whatever it was before.
                                   value |= 0x00100000; //bit20
                                   value &= 0xFFDFFFFF;
                                   logger.debug("MUX=0x01, value={}", "0x"+Integer.toHexString(value));
                               }
                               break;
                           case 0x02:
                               {
                                   value |= 0x00200000; //bit21
                                   value &= 0xFFEFFFFF;
                                   logger.debug("MUX=0x02, value={}", "0x"+Integer.toHexString(value));
                               }
                               break;
                           case 0x03:
                               {
                                   value |= 0x00300000; //bit21, bit20
                                   logger.debug("MUX=0x03, value={}", "0x"+Integer.toHexString(value));
                               }
                               break;
                           default: 
                               {
                                   //do nothing
                               }
                        }
                        //Set the value to GPIO.
                        boolean b2 = HWFactory.setPortDWord(GPIOBaseAddr+0x38, value);
                        logger.debug("[2]Calling HWFactory.setPortDWord({},{}), return={}", GPIOBaseAddr+0x38, value, b2);
    
                        //for debug
                        if (logger.isDebugEnabled())
                        {
                            boolean b2_1 = HWFactory.getPortDWord(GPIOBaseAddr+0x38, data);
                            logger.debug("[2]Calling HWFactory.getPortDWord({},{}), value={}, return={}", GPIOBaseAddr+0x38, data, data[0], b2_1);
                        }
                    }
                }
                else if (highGpio == 0x36 && lowGpio == 0x35)
                {   //Intel platform, mux bits are bit22:bit21
                    // Same scheme shifted up one bit to bits 22:21. Example: a field of 3 with
                    // selector 1 sets bit 21 and clears bit 22.
                    if (((value >> 21) & 0x03) != aMux)    
                    {
                        switch(aMux)
                        {   
                           case 0x00:
                               {
                                   // Clears bits 22 and 21 together.
                                   value &= 0xFF9FFFFF;
                                   logger.debug("MUX=0x00, value={}", "0x"+Integer.toHexString(value)); 
                               }
                               break;
                           case 0x01:
                               {
                                   value |= 0x00200000; //bit21
                                   value &= 0xFFBFFFFF;
                                   logger.debug("MUX=0x01, value={}", "0x"+Integer.toHexString(value));
                               }
                               break;
                           case 0x02:
                               {
                                   value |= 0x00400000; //bit22
                                   value &= 0xFFDFFFFF;
                                   logger.debug("MUX=0x02, value={}", "0x"+Integer.toHexString(value));
                               }
                               break;
                           case 0x03:
                               {
                                   value |= 0x00600000; //bit22, bit21
                                   logger.debug("MUX=0x03, value={}", "0x"+Integer.toHexString(value));
                               }
                               break;
                           default: 
                               {
                                   //do nothing
                               }
                        }
                        //Set the value to GPIO.
                        boolean b2 = HWFactory.setPortDWord(GPIOBaseAddr+0x38, value);
                        logger.debug("[2]Calling HWFactory.setPortDWord({},{}), return={}", GPIOBaseAddr+0x38, value, b2);
    
                        //for debug
                        if (logger.isDebugEnabled())
                        {
                            boolean b2_1 = HWFactory.getPortDWord(GPIOBaseAddr+0x38, data);
                            logger.debug("[2]Calling HWFactory.getPortDWord({},{}), value={}, return={}", GPIOBaseAddr+0x38, data, data[0], b2_1);
                        }
                    }
                }
            }
            else if (PCIDeviceID == AMD_SP5100)
            {
                logger.debug("getPortDWord[4].");
                int[] data = new int[] {0};
                // On the AMD device the mux is the low two bits of the dword at GPIOBaseAddr+0x52.
                HWFactory.getPortDWord(GPIOBaseAddr+0x52, data);
                int value = data[0];
                
                // Example: a read of 0x...05 has a field of 1; selector 2 sets bit 1 and clears
                // bit 0, so the field becomes 2 and the value is written back.
                if ((value & 0x03) != aMux)
                {
                    switch(aMux)
                    {
                        case 0x00:
                        {   //Set GPIO to 'Low'
                            value &= 0xFFFFFFFC;     
                        }
                        break;
                        case 0x01:
                        {   //Set GPIO to 'High'
                            value |= 0x01;    
                            value &= 0xFFFFFFFD;    
                        }
                        break;
                        case 0x02:
                        {   //Set GPIO to 'High'
                            value |= 0x02;    
                            value &= 0xFFFFFFFE;    
                        }
                        break;
                        case 0x03:
                        {   //Set GPIO to 'High'
                            value |= 0x03;    
                        }
                        break;

                        default: 
                        {
                            //do nothing
                        }
                    }
                    //Set the value to GPIOB.
                    HWFactory.setPortDWord(GPIOBaseAddr+0x52, value);
                }
            }
            else if (PCIDeviceID == 0)
            {   //找不到GPIO base address。
                // Reached only when GPIO numbers are configured but the scan found neither device,
                // which the caller turns into a ChipException.
                return false;
            }

            // Also reached when an Intel device was found but the GPIO pair matches no branch; in
            // that case nothing is written.
            return true;
        }
    }

    @Override
    public int getFanReading(IMonitorItemObject aObj) throws ChipException
    {
        throw new ChipException("DDR3 Memory DIMM does not have fan monitor items.");
    }

    @Override
    public int getFanLowLimit(IMonitorItemObject aObj) throws ChipException
    {
        throw new ChipException("DDR3 Memory DIMM does not have fan monitor items.");
    }

    @Override
    public int getFanDivisor(IMonitorItemObject aObj) throws ChipException
    {
        throw new ChipException("DDR3 Memory DIMM does not have fan monitor items.");
    }

    @Override
    protected int getCookedVoltagegReading(String aVoltFunction, int aRawReading)
    {
        return 0;
    }

    @Override
    public int getVoltageReading(IMonitorItemObject aObj) throws ChipException
    {
        throw new ChipException("DDR3 Memory DIMM does not have voltage monitor items.");
    }

    @Override
    public int getVoltageHighLimit(IMonitorItemObject aObj) throws ChipException
    {
        throw new ChipException("DDR3 Memory DIMM does not have voltage monitor items.");
    }

    @Override
    public int getVoltageLowLimit(IMonitorItemObject aObj) throws ChipException
    {
        throw new ChipException("DDR3 Memory DIMM does not have voltage monitor items.");
    }

    @Override
    public int getCurrentHighLimit(IMonitorItemObject aObj) throws ChipException
    {
        throw new ChipException("DDR3 Memory DIMM does not have current monitor items.");
    }

    @Override
    public int getCurrentLowLimit(IMonitorItemObject aObj) throws ChipException
    {
        throw new ChipException("DDR3 Memory DIMM does not have current monitor items.");
    }

    @Override
    public int getCurrentReading(IMonitorItemObject aObj) throws ChipException
    {
        throw new ChipException("DDR3 Memory DIMM does not have current monitor items.");
    }

    @Override
    public int getPowerHighLimit(IMonitorItemObject aObj) throws ChipException
    {
        throw new ChipException("DDR3 Memory DIMM does not have power monitor items.");
    }

    @Override
    public int getPowerLowLimit(IMonitorItemObject aObj) throws ChipException
    {
        throw new ChipException("DDR3 Memory DIMM does not have power monitor items.");
    }

    @Override
    public int getPowerReading(IMonitorItemObject aObj) throws ChipException
    {
        throw new ChipException("DDR3 Memory DIMM does not have power monitor items.");
    }


    @Override
    public void resetSwitch(IMonitorItemObject aObj) throws ChipException
    {
        throw new ChipException("DDR3 Memory DIMM does not have switch monitor items.");
    }

    @Override
    public int getSwitchReading(IMonitorItemObject aObj) throws ChipException
    {
        throw new ChipException("DDR3 Memory DIMM does not have switch monitor items.");
    }  
    
    /**
    * 取得溫度High值，固定為65。
    */
    @Override
    public int getTemperatureHighLimit(IMonitorItemObject aObj) throws ChipException {        
        return 65;
    }
    
    /**
     * The instance lock covers this method only; hardware access inside it is serialized
     * separately by the class lock in the two static helpers.
     */
    @Override
    public synchronized int getTemperatureReading(IMonitorItemObject aObj) throws ChipException
    {
        try {
            // When KCS is ready, the temperature comes from IPMI, and the PCI scan and mux
            // switching are skipped entirely.
            if (IpmiUtil.getKcsReadyConfig()) {
                String DDR3TempReadingStr = IpmiUtil.getDDR3TemperatureReadings(); //Space-separated hex readings, one per memory DIMM.
                if (logger.isDebugEnabled())
                {
                    logger.debug("Name={}, slave={}, offset={}", aObj.getName(), aObj.getSlave(), aObj.getOffset());
                    logger.debug("DDR3 memory DIMM temperature readings:{}", DDR3TempReadingStr);
                }

                if (DDR3TempReadingStr == null) throw new ChipException("KCS can't execute the DDR3 temperature row command.");

                // Newlines are removed before splitting on single spaces. Example: "1e 22 ff\n"
                // gives three entries, and index 1 parses as 0x22 = 34.
                String[] readings = DDR3TempReadingStr.replace("\n", "").split(" ");
                // The DIMM index comes from the first parameter's offset, not from the item's own
                // offset, which the direct path uses as the mux selector.
                int idx = aObj.getParaIndex1().getOffset();
                // Only the upper bound is checked. A negative index, or an empty token from
                // doubled spaces, raises a runtime exception that the outer catch wraps.
                if (idx > readings.length-1) throw new ChipException("There are only "+readings.length+" memory DIMM modules.");

                int r = Integer.parseInt(readings[idx], 16);
                logger.debug("Index={}, DDR3 memory DIMM temperature readings:{}", idx, r);
                // A raw 0xFF becomes 0, the same value an absent module gets on the direct path.
                if (r == 0xff) r = 0; //0xFF is reported as 0.
                return r;
            }

            // initialize must run first, because switchSMBus depends on the GPIOBaseAddr and
            // PCIDeviceID it sets. The read below runs only when switchSMBus succeeds.
            initialize(aObj);
            //之後就可以呼叫底下方法取得值。
            if (!switchSMBus(aObj)) throw new ChipException("Cannot switch the SMBus GPIO mux for " + aObj.getName() + ".");
            byte raw = 0x00;
            int i = 0;
            try
            {
                // Reads register 0x05 from the item's slave only after the mux has been switched
                // to this DIMM.
                raw = getRawReading(aObj.getSource(), aObj.getBusType(), aObj.getSlave(), (byte) 0x05);
                logger.debug("Dimm={}, source={}, bus={}, slave={}, reading={}", aObj.getName(), aObj.getSource(), aObj.getBusType(), aObj.getSlave(), raw);
                // Converts the byte to a signed value. Example: raw 0xFE gives 0x7E = 126, so
                // -(128 - 126) = -2; raw 0x3C stays 60.
                i = ((raw & 0x80) == 0x80) ? (-1)*(128-(raw & 0x7F)) : (int)raw;
                // A reading of -1 (raw 0xFF) is reported as 0 before the halving.
                if (i == -1) i = 0; //讀值-1視為0。
            }
            catch (ChipException ex)
            {   //如果沒有可抓的溫度，視為沒有裝該模組，在此吃掉Exception。
                // No ChipException from the read is rethrown; i stays 0, so a failed read of an
                // empty slot returns 0.
                if (ex.getMessage().indexOf("Error in getting a data byte from bustype=") == 0)
                {
                    logger.debug("It has problem in reading the temperature for the \"{}\" DDR3 memory DIMM. The memory DIMM should be not installed!", aObj.getName());
                    i = 0;
                }
            }
            // Integer division truncates toward zero. Example: 60 becomes 30, and -5 becomes -2.
            i = i / 2; //讀值除以2。
            logger.debug("Try to switch GPIO to {} for {}, and the reading={}", aObj.getOffset(), aObj.getName(), i);
            return i;
        }catch(RuntimeException ex){
            logger.error("Fetch DDR3 Reading fail:",ex);
            throw new ChipException(ex);
        }
    }
}
