/*
 * Adapts IPMI sensor data from an SsmIPMI handle to the INativeChip interface used for health
 * monitoring. Each reading or limit getter first resolves a monitor item to a SensorBean or a
 * threshold through one of three lookups: a power supply by name, slave and number, an SB sensor
 * by name and slave, or any other item by its numeric key. It then scales the value, with voltage,
 * current and power in thousandths and fan and temperature truncated to whole units. Switch
 * readings become a severity exit-code value, and for source-0 items they are debounced through
 * per-key maps held by the instance. Attributes this chip lacks throw RuntimeException, and lookup
 * failures surface as ChipException.
 */
package com.velvera.ssm.tmhealth.ipmi;

import com.velvera.ssm.bmc.exception.BMCCommandRequestException;
import com.velvera.ssm.bmc.sensor.SensorUtil;
import com.velvera.ssm.common.Result;
import com.velvera.ssm.common.SD5HomeUtil;
import com.velvera.ssm.common.io.FileUtil;
import com.velvera.ssm.ipmi.SensorBean;
import com.velvera.ssm.ipmi.SsmIPMI;
import com.velvera.ssm.plugin.SeverityExitCodeConverter;
import com.velvera.ssm.tmhealth.chip.ChipEnum;
import com.velvera.ssm.tmhealth.chip.ChipException;
import com.velvera.ssm.tmhealth.chip.INativeChip;
import com.velvera.ssm.tmhealth.model.IMonitorItemObject;
import com.velvera.ssm.tmhealth.model.internal.MonitorItemObjectImpl;
import com.velvera.ssm.tmhealth.monitoritem.SwitchFunc;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ChipIPMI implements INativeChip {

    private static Logger logger = LoggerFactory.getLogger(ChipIPMI.class);

    /**
     * Static, so setloggerEnabled turns the extra thermal-text debug logging on for every instance
     * at once; isDebugEnable ORs it with the logger's own debug level.
     */
    private static boolean LOGGER_ENABLE = false;

    /**
     * Source of every sensor, threshold and BMC command issued here; no method in this class
     * reassigns it after construction.
     */
    private SsmIPMI mSsmIpmi;

    public ChipIPMI(SsmIPMI aSsmIpmi) {
        mSsmIpmi = aSsmIpmi;
    }

    public static void setloggerEnabled(boolean isEnable) {
        LOGGER_ENABLE = isEnable;
    }

    @Override
    public String getChipName() {
        return ChipEnum.IPMI_CHIP.getName();
    }

    @Override
    public int getCoreTempChipCode() {
        throw new RuntimeException("Not support this attribute.");
    }

    @Override
    public void setCoreTempChipCode(int aCoreTempChipCode) {
        throw new RuntimeException("Not support this attribute.");
    }

    @Override
    public int getCurrentHighLimit(IMonitorItemObject aObj) throws ChipException {
        // Current values use the same times-1000 scaling as voltage and power, so a high limit of
        // 2.5 comes back as 2500.
        return convertMiliUnit(getHighLimit(aObj));
    }

    @Override
    public int getCurrentLowLimit(IMonitorItemObject aObj) throws ChipException {
        return convertMiliUnit(getLowLimit(aObj));
    }

    @Override
    public int getCurrentReading(IMonitorItemObject aObj) throws ChipException {
        // Same scaling as convertMiliUnit, written inline; the cast truncates toward zero, so
        // 1.2345 becomes 1234.
        return (int) (getReading(aObj) * 1000);
    }

    @Override
    public int getFanDivisor(IMonitorItemObject aObj) throws ChipException {
        return 1;
    }

    @Override
    public int getFanLowLimit(IMonitorItemObject aObj) throws ChipException {
        // The limit is truncated before the zero check, so a low limit of 0.5 also becomes 0 and
        // is replaced by 720; a missing limit still throws from getLowLimit.
        int lowlimit = (int) getLowLimit(aObj);
        return lowlimit == 0 ? 720 : lowlimit;
    }

    @Override
    public int getFanReading(IMonitorItemObject aObj) throws ChipException {
        return (int) getReading(aObj);
    }

    @Override
    public int getPowerHighLimit(IMonitorItemObject aObj) throws ChipException {
        return convertMiliUnit(getHighLimit(aObj));
    }

    @Override
    public int getPowerLowLimit(IMonitorItemObject aObj) throws ChipException {
        return convertMiliUnit(getLowLimit(aObj));
    }

    @Override
    public int getPowerReading(IMonitorItemObject aObj) throws ChipException {
        return convertMiliUnit(getReading(aObj));
    }

    /**
     * Per-instance debounce state keyed by the monitor item's key: the last accepted switch
     * reading, and how many consecutive differing readings have been seen since.
     */
    private Map<String, Integer> switchReadingCache = new HashMap<>();
    private Map<String, Integer> switchReadingCount = new HashMap<>();

    /**
     * A switch sensor reading may be mistaken, so a changed reading is only
     * taken over after it differs from the cached value three times in a row;
     * until then the cached value is returned.
     * @param sensorKey
     * @param reading
     * @return
     */
    private int getSwitchReadingWithCache(String sensorKey, int reading) {
        int currentReading = reading;
        // The first reading for a key is accepted at once and starts the count at 0.
        if(!switchReadingCache.containsKey(sensorKey)) {
            logger.debug("init switch[{}] reading cache.", sensorKey);
            switchReadingCache.put(sensorKey, reading);
            switchReadingCount.put(sensorKey, 0);
            return reading;
        }

        int cacheReading = switchReadingCache.get(sensorKey);
        int readingCount = 0;
        // A reading equal to the cache leaves readingCount at 0, and that 0 is stored below, so
        // only consecutive differing readings add up: cache 1 with readings 2, 2, 1, 2 gives
        // counts 1, 2, 0, 1 and returns 1 each time.
        if (cacheReading != currentReading) {
            readingCount = switchReadingCount.get(sensorKey) + 1;
            logger.debug("state change from {} to {}; count = {}", cacheReading, reading, readingCount);
        }

        // The third differing reading is adopted even if the earlier two differed from it: cache 1
        // with readings 2, 3, 2 stores and returns 2 on the third call.
        if (readingCount == 3) {
            switchReadingCount.put(sensorKey, 0);
            switchReadingCache.put(sensorKey, reading);
            return reading;
        }

        switchReadingCount.put(sensorKey, readingCount);
        return cacheReading;
    }

    @Override
    public int getSwitchReading(IMonitorItemObject aObj) throws ChipException {
        int reading;
        try {
            // A missing sensor reads as 1, and so does a lookup failure from getSensorBean or any
            // other exception in this block.
            SensorBean sensor = getSensorBean(aObj);
            if (sensor == null) {
                reading = 1; //treat as normal for reading.
            } else if(aObj.getSwitchFunc() == SwitchFunc.WATCHDOG) {
                // the watchdog sensor uses its raw reading instead of the severity.
                reading = (int) sensor.getReading();
            } else {
                // Other switches report severity rather than the raw value: SensorUtil derives it
                // from the sensor, and the value of the exit code it converts to is returned.
                reading = SeverityExitCodeConverter.convert(SensorUtil.getSensorSeverity(sensor)).getValue();
            }
        } catch (Exception e ) {
            reading = 1; // treat as normal for reading
        }

        if (logger.isDebugEnabled()) {
            logger.debug("Sensor {} reading = {}.", aObj.getName(), reading);
        }
        // only items from source 0 (except the watchdog) go through the reading cache.
        if (aObj.getSource() == 0 && aObj.getSwitchFunc() != SwitchFunc.WATCHDOG) {
            return getSwitchReadingWithCache(aObj.getKey(), reading);
        }
        return reading;
    }

    @Override
    public int getTemperatureHighLimit(IMonitorItemObject aObj) throws ChipException {
        // Starting at -1 means any failure, including a missing item or a Throwable from the IPMI
        // layer, is logged and returned as -1 instead of propagating; the limit is truncated, not
        // scaled.
        double highlimit = -1;
        try {
            highlimit = getHighLimit(aObj);
        } catch (Throwable e) {
            logger.warn("Get temperature high limit failed.", e);
        }
        return (int) highlimit;
    }

    @Override
    public int getTemperatureReading(IMonitorItemObject aObj) throws ChipException {
        // For items whose name contains CPU (case-sensitive), an sd5_reading_temp.txt file under
        // the SD5 home replaces the sensor; its content must parse as an int, otherwise 4 is
        // returned.
        if (aObj.getName().contains("CPU") && FileUtil.isExist(SD5HomeUtil.getPath("sd5_reading_temp.txt"))) {
            try {
                return Integer.parseInt(FileUtil.getContent(new File(SD5HomeUtil.getPath("sd5_reading_temp.txt"))));
            } catch (Exception e) {
                return 4;
            }
        } else {
            // Other temperatures are whole units, truncated toward zero, unlike the thousandths
            // used for voltage and power.
            return (int) getReading(aObj);
        }
    }

    @Override
    public int getVoltageHighLimit(IMonitorItemObject aObj) throws ChipException {
        return convertMiliUnit(getHighLimit(aObj));
    }

    @Override
    public int getVoltageLowLimit(IMonitorItemObject aObj) throws ChipException {
        return convertMiliUnit(getLowLimit(aObj));
    }

    @Override
    public int getVoltageReading(IMonitorItemObject aObj) throws ChipException {
        return convertMiliUnit(getReading(aObj));
    }

    @Override
    public void resetSwitch(IMonitorItemObject aObj) throws ChipException {
        try {
            // Clears chassis intrusion whichever item is passed; BMC request failures are
            // rewrapped as ChipException.
            mSsmIpmi.clearChassisIntrusion();
        } catch (BMCCommandRequestException e) {
            throw new ChipException(e);
        }
    }

    @Override
    public boolean displayThermalText() {
        return true;
    }

    @Override
    public boolean isSupportThermalText(IMonitorItemObject aObj) {
        if (isDebugEnable()) {
            // The cast requires every item passed here to be a MonitorItemObjectImpl; any other
            // implementation throws ClassCastException.
            if (((MonitorItemObjectImpl) aObj).isThermalText()) {
                logger.debug("{} support thermal text.", aObj.getName());
            }
        }
        return ((MonitorItemObjectImpl) aObj).isThermalText();
    }

    @Override
    public boolean isUnrestrictedFan() {
        return false;
    }

    /**
     * The flag is ignored; isUnrestrictedFan always returns false.
     */
    @Override
    public void setUnrestrictedFan(boolean aFlag) {

    }

    @Override
    public byte getChipSlave() throws ChipException {
        return 0x20;
    }

    @Override
    public int getThermalGuideChipType() {
        throw new RuntimeException("Not support this attribute.");
    }

    @Override
    public void setThermalGuideChipType(int aThermalGuideChipType) {
        throw new RuntimeException("Not support this attribute.");
    }

    /**
     * Resolves the sensor and returns its raw, unscaled value; callers do the scaling.
     */
    private double getReading(IMonitorItemObject aObj) throws ChipException {
        SensorBean sensor = null;
        try {
            sensor = getSensorBean(aObj);
        } catch (ChipException ex) {
            if (!aObj.isBuiltinSensor()) {
            	// a non-builtin sensor that can't be read (e.g. missing FRU) reads as 0.
                return 0d;
            }
        }
        
        if (sensor != null) {
            double reading = sensor.getReading();
            logger.debug("Sensor {} reading = {}.", sensor.getName(), reading);
            return reading;
        }

        // Reached when the lookup returned null, or when it threw for a builtin item and sensor
        // stayed null.
        throw new ChipException("The item isn't exist: " + aObj.getName());
    }

    /**
     * The power supply sensor is looked up by its full name, slave address and sensor number.
     *
     * @param aObj monitor item object
     * @return Sensor
     * @throws Exception
     */
    private SensorBean getPSSensor(IMonitorItemObject aObj) throws Exception {
        // internal using 8bit format
        byte slave_8bit = (byte) (aObj.getSlave() << 1);
        // The key must be a decimal sensor number; a NumberFormatException is wrapped by
        // getSensorBean. Example of the shift: slave 0x2C becomes 0x58 in 8-bit form.
        int sensorNumber = Integer.parseInt(aObj.getKey());
        logger.debug("Get name={},slave={},index={} sensor reading.", aObj.getName(), Integer.toHexString(slave_8bit),
                sensorNumber);
        return mSsmIpmi.getSensorBean(aObj.getName(), slave_8bit, sensorNumber);
    }

    /**
     * Chooses the lookup by item kind in order: power supply first, then SB, otherwise by numeric
     * key alone. Any Throwable, including a non-numeric key, becomes a ChipException, while a null
     * result is returned as is for the caller to handle.
     */
    private SensorBean getSensorBean(IMonitorItemObject aObj) throws ChipException {
        SensorBean sensor = null;
        try {
            if (aObj.isPSSensor()) {
                sensor = getPSSensor(aObj);
            } else if (aObj.isSBSensor()) {
                // internal using 8bit format
                byte slave_8bit = (byte) (aObj.getSlave() << 1);
                logger.debug("Get {},{} sensor reading.", aObj.getName(), Integer.toHexString(slave_8bit));
                sensor = mSsmIpmi.getSBSensorBean(aObj.getName(), slave_8bit);
            } else {
                logger.debug("Get {},{} sensor reading.", aObj.getName(), aObj.getKey());
                sensor = mSsmIpmi.getSensorBean(Integer.parseInt(aObj.getKey()));
            }
        } catch (Throwable e) {
            throw new ChipException("Get " + aObj.getName() + " sensor failed.", e);
        }

        return sensor;
    }


    /**
     * Power supply and SB items share one by-name threshold query, and other items go by numeric
     * key. A null from SsmIPMI becomes a ChipException, and getLowLimit follows the same rules.
     */
    private double getHighLimit(IMonitorItemObject aObj) throws ChipException {
        Double reading = null;
        try {
            logger.debug("Get {} high limit.", aObj.getName());
            if (aObj.isPSSensor() || aObj.isSBSensor()) {
                reading = mSsmIpmi.getPSSensorHighLimit(aObj.getName());
            } else {
                reading = mSsmIpmi.getSensorHighLimit(Integer.parseInt(aObj.getKey()));
            }
        } catch (Throwable e) {
            throw new ChipException("Get " + aObj.getName() + " high limit failed.", e);
        }
        logger.debug("{} high limit={}", aObj.getName(), reading);
        if (reading != null) {
            return reading;
        }

        throw new ChipException("The item isn't exist: " + aObj.getName());
    }


    private double getLowLimit(IMonitorItemObject aObj) throws ChipException {
        Double reading = null;
        try {
            logger.debug("Get {} low limit.", aObj.getName());
            if (aObj.isPSSensor() || aObj.isSBSensor()) {
                reading = mSsmIpmi.getPSSensorLowLimit(aObj.getName());
            } else {
                reading = mSsmIpmi.getSensorLowLimit(Integer.parseInt(aObj.getKey()));
            }
        } catch (Throwable e) {
            throw new ChipException("Get " + aObj.getName() + " low limit failed.", e);
        }
        logger.debug("{} low limit={}", aObj.getName(), reading);
        if (reading != null) {
            return reading;
        }

        throw new ChipException("The item isn't exist: " + aObj.getName());
    }

    /**
     * Multiplies by 1000 and truncates toward zero: 12.0 gives 12000, and -0.0015 gives -1.
     */
    private int convertMiliUnit(double aReading) {
        return (int) (aReading * 1000);
    }
    
    @Override
    public Result diagnostic(IMonitorItemObject aObj) {
        
        // Same 7-bit to 8-bit slave shift as the sensor lookups, for example 0x2C to 0x58, before
        // asking SsmIPMI for the power status.
        byte slave_8bit = (byte) (aObj.getSlave() << 1);
        return mSsmIpmi.diagPowerStatus(slave_8bit);
    }
	
	private boolean isDebugEnable() {
		return (LOGGER_ENABLE || logger.isDebugEnabled());
	}
}
