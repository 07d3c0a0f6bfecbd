/*
 * Reads the voltage reading and its high and low limits through a BMC OEM IPMI command instead of
 * the chip's bus, and throws ChipException whenever IPMI is not supported. Each call builds the
 * command from the slave of the item or of a parameter object, checks the reply and converts one
 * reply byte with the inherited voltage-function formula. Current, power, fan divisor and
 * temperature methods all throw ChipException.
 */
package com.velvera.ssm.tmhealth.chip;

import com.sun.jna.Native;
import com.velvera.ipmi.IPMIMessage;
import com.velvera.ssm.common.ByteUtil;
import com.velvera.ssm.common.StringUtil;
import com.velvera.ssm.ipmi.SsmIPMI;
import com.velvera.ssm.tmhealth.model.IMonitorItemObject;
import com.velvera.ssm.tmhealth.model.IParameterObject;

public class ChipIPMIW83795ADG extends ChipW83795ADG {
    protected static final String CPU_VOLTAGE_OEM_CMD = "30 92";

    /**
     * The slave is split into its high and low nibbles, and each is appended as its own hex byte
     * after the OEM command, e.g. slave 0x3A gives the nibbles 0x03 and 0x0A.
     */
    private int getVoltageReadingInternal(int aSlave, short aOffset, String aVolFunc) throws ChipException {
        int highNibble = (aSlave & 0xF0) >> 4;
        int lowNibble = aSlave & 0x0F;

        String fullCmd = StringUtil.apendStrings(CPU_VOLTAGE_OEM_CMD, " ", ByteUtil.getHexStrWithNo0x((byte) highNibble),
                " ", ByteUtil.getHexStrWithNo0x((byte) lowNibble));
        SsmIPMI ssmipmi = new SsmIPMI();
        IPMIMessage ipmiMessage = ssmipmi.sendOEMCommand(fullCmd);
        // A non-zero completion code means the BMC rejected the request, so no reply byte is used.
        if (ipmiMessage.completionCode != 0) {
            throw new ChipException("Get voltage reading failed by command " + ssmipmi + ", msg=" + Native.toString(ipmiMessage.data));
        }
        // The reply must be longer than offset + 1, e.g. offset 2 needs at least 4 bytes, although
        // only data[offset] is converted.
        if (ipmiMessage.data.length <= (aOffset + 1)) {
            throw new ChipException("Get invalid voltage reading by command " + ssmipmi + ", msg=" + Native.toString(ipmiMessage.data));
        }
        return getCookedVoltagegReading(aVolFunc, (ipmiMessage.data[aOffset] & 0xFF));
    }

    /**
     * Unlike the base class, this always uses the voltage-function formula and never the factor
     * path.
     */
    public int getVoltageReading(IMonitorItemObject aObj) throws ChipException {
        if (!isSupportIPMI()) {
            throw new ChipException("The sensor is only supported by bmc.");
        }

        int slave = aObj.getSlave();
        short offset = aObj.getOffset();
        return getVoltageReadingInternal(slave, offset,  aObj.getVoltFunc());
    }

    public int getVoltageHighLimit(IMonitorItemObject aObj) throws ChipException {
        if (!isSupportIPMI()) {
            throw new ChipException("The sensor is only supported by bmc.");
        }
        IParameterObject paraObj = aObj.getParaIndex1();
        return getVoltageReadingInternal(paraObj.getSlave(), paraObj.getOffset(), aObj.getVoltFunc());
    }

    public int getVoltageLowLimit(IMonitorItemObject aObj) throws ChipException {
        if (!isSupportIPMI()) {
            throw new ChipException("The sensor is only supported by bmc.");
        }
        IParameterObject paraObj = aObj.getParaIndex2();
        return getVoltageReadingInternal(paraObj.getSlave(), paraObj.getOffset(), aObj.getVoltFunc());
    }

    public int getCurrentReading(IMonitorItemObject aObj) throws ChipException {
        throw new ChipException("Not support!");
    }

    public int getCurrentHighLimit(IMonitorItemObject aObj) throws ChipException {
        throw new ChipException("Not support!");
    }

    public int getCurrentLowLimit(IMonitorItemObject aObj) throws ChipException {
        throw new ChipException("Not support!");
    }

    public int getPowerReading(IMonitorItemObject aObj) throws ChipException {
        throw new ChipException("Not support!");
    }

    public int getPowerHighLimit(IMonitorItemObject aObj) throws ChipException {
        throw new ChipException("Not support!");
    }

    public int getPowerLowLimit(IMonitorItemObject aObj) throws ChipException {
        throw new ChipException("Not support!");
    }

    public int getFanDivisor(IMonitorItemObject aObj) throws ChipException {
        throw new ChipException("Not support!");
    }

    public int getTemperatureReading(IMonitorItemObject aObj) throws ChipException {
        throw new ChipException("Not support!");
    }

    public int getTemperatureHighLimit(IMonitorItemObject aObj) throws ChipException {
        throw new ChipException("Not support!");
    }
}
