/*
 * Converts raw sensor-chip register bytes into fan speeds, voltages, temperatures and switch
 * states for monitor items, and leaves the fan divisor and the per-function voltage formula to
 * subclasses. Instance reads and writes go through a reading provider that ReadingProviderFactory
 * creates on first use. The static native helpers call AbstractReadingProvider directly, and one
 * of them can wrap the read in a retrying task. High limits come from the registers named by an
 * item's first parameter object and low limits from its second. Switch readings keep the last
 * accepted value per item key, so a change away from a critical value is confirmed by re-reading
 * before it is stored.
 */
package com.velvera.ssm.tmhealth.chip;

import com.velvera.ssm.common.ByteUtil;
import com.velvera.ssm.common.exec.retry.RetryableTask;
import com.velvera.ssm.common.exec.retry.RetryableTaskBuilder;
import com.velvera.ssm.ipmi.IpmiUtil;
import com.velvera.ssm.ipmi.SsmIPMI;
import com.velvera.ssm.tmhealth.model.IMonitorItemObject;
import com.velvera.ssm.tmhealth.model.IParameterObject;
import com.velvera.ssm.tmhealth.monitoritem.SwitchFunc;

import java.util.HashMap;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.Callable;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class ChipGenericHealth implements INativeChip {
    protected static final Logger logger = LoggerFactory.getLogger(ChipGenericHealth.class);

    /**
     * Static, so the IPMI probe result is shared by every chip instance; once mIsCheckIPMI is true
     * the probe is not repeated.
     */
    private static boolean mIsSupportIPMI = false;
    private static boolean mIsCheckIPMI = false;

    /**
     * Both codes start at -1, meaning unset; displayThermalText returns true only after both have
     * been set to other values.
     */
    private int mCoreTempChipCode = -1;
    private int mThermalGuideChipType = -1;

    protected IReadingProvider mReadingProvider = null;

    /**
     * Creates the provider on the first call only, so a provider a subclass has already assigned
     * to the protected field is kept.
     */
    private IReadingProvider getReadingProvider() {
        if (mReadingProvider == null) {
            mReadingProvider = ReadingProviderFactory.createReadingProvider();
        }
        return mReadingProvider;
    }

    /**
     * Only stored and logged in this class; nothing here reads it to change a fan result.
     */
    protected boolean mIsUnrestrictedFan = false;

    /**
     * A raw byte of 0xFF is kept as -1 rather than 255, so both 0 and 0xFF return 0 rpm instead of
     * reaching the formula; e.g. raw 0x87 (135) with divisor 2 gives 1350000 / 135 / 2 = 5000.
     */
    public int getFanReading(IMonitorItemObject aObj) throws ChipException {
        byte rawByte = getRawReading(aObj.getSource(), aObj.getBusType(), aObj.getSlave(), (byte) aObj.getOffset());
        int rawreading = rawByte == -1 ? -1 : rawByte & 0xff;
        if (rawreading <= 0) {
            return 0;
        }
        return getCookedFanReading(rawreading, getFanDivisor(aObj));
    }

    /**
     * An enabled threshold on the second parameter object is returned as configured; otherwise the
     * low-limit register is converted with the same formula as the reading, so both come back in
     * the same units.
     */
    public int getFanLowLimit(IMonitorItemObject aObj) throws ChipException {
        IParameterObject paraterObj = aObj.getParaIndex2();
        if (paraterObj.isThresholdEnabled()) {
            return (int) paraterObj.getThreshold();
        }
        byte rawByte = getThresholdRawReading(aObj, paraterObj);
        int rawreading = rawByte == -1 ? -1 : rawByte & 0xff;
        if (rawreading <= 0) {
            return 0;
        }
        return getCookedFanReading(rawreading, getFanDivisor(aObj));
    }

    public abstract int getFanDivisor(IMonitorItemObject aObj) throws ChipException;

    /**
     * Zero inputs throw instead of dividing by zero, and -1 is treated as no reading; e.g. raw
     * 0xFF cannot reach the formula, but raw 0x40 (64) with divisor 4 gives 1350000 / 64 / 4 =
     * 5273.
     */
    protected int getCookedFanReading(int aRawReading, int aDivisor) throws ChipException {
        if (aRawReading == 0) throw new ChipException("The raw reading can not be zero in calculating fan speed.");
        if (aDivisor == 0) throw new ChipException("The divisor can not be zero in calculating fan speed.");

        if (aRawReading == -1) {
            return 0;
        } else {
            return (int) (1350000.0 / aRawReading / aDivisor);
        }
    }

    protected abstract int getCookedVoltagegReading(String aVoltFunction, int aRawReading);

    /**
     * Multiplies by 1000 and truncates, so the result is in thousandths of the factor's unit; e.g.
     * raw 200 with factor 0.016 gives 3200.
     */
    protected int getCookedVoltagegReading(double aFactor, int aRawReading) {
        return (int) (aRawReading * aFactor * 1000.0);
    }

    /**
     * True only for a non-null, non-empty function name; otherwise callers fall back to the factor
     * formula.
     */
    protected boolean supportVolFunction(IMonitorItemObject aObj) {
        String volFun = aObj.getVoltFunc();
        if (volFun != null && !volFun.isEmpty()) {
            return true;
        }
        return false;
    }

    /**
     * The byte is masked to 0..255 before conversion, so registers at 0x80 and above do not turn
     * negative.
     */
    public int getVoltageReading(IMonitorItemObject aObj) throws ChipException {
        byte rawreading = getRawReading(aObj.getSource(), aObj.getBusType(), aObj.getSlave(), (byte) aObj.getOffset());
        String volFun = aObj.getVoltFunc();
        logger.debug("{}, factor={}, volFun={}, reading={}", aObj.getComponentName(), aObj.getFactor(), volFun, ByteUtil.getHexStr(rawreading));
        if (!supportVolFunction(aObj)) {
            return getCookedVoltagegReading(aObj.getFactor(), rawreading & 0xff);
        }
        return getCookedVoltagegReading(volFun, rawreading & 0xff);
    }

    /**
     * Reads the register named by the first parameter object and converts it exactly like the
     * reading, so the limit and the reading compare directly.
     */
    public int getVoltageHighLimit(IMonitorItemObject aObj) throws ChipException {
        IParameterObject paraObj = aObj.getParaIndex1();
        byte rawreading = getThresholdRawReading(aObj, paraObj);
        if (!supportVolFunction(aObj)) {
            return getCookedVoltagegReading(aObj.getFactor(), rawreading & 0xff);
        }
        return getCookedVoltagegReading(aObj.getVoltFunc(), rawreading & 0xff);
    }

    /**
     * Same as the high limit, but uses the register named by the second parameter object.
     */
    public int getVoltageLowLimit(IMonitorItemObject aObj) throws ChipException {
        IParameterObject paraObj = aObj.getParaIndex2();
        byte rawreading = getThresholdRawReading(aObj, paraObj);
        if (!supportVolFunction(aObj)) {
            return getCookedVoltagegReading(aObj.getFactor(), rawreading & 0xff);
        }
        return getCookedVoltagegReading(aObj.getVoltFunc(), rawreading & 0xff);
    }

    /**
     * Passes this chip so the utility can perform its own reads through it.
     */
    public int getTemperatureReading(IMonitorItemObject aObj) throws ChipException {
        return GenericTemperatureUtility.fetch(this, aObj);
    }

    public int getTemperatureHighLimit(IMonitorItemObject aObj) throws ChipException {
        IParameterObject paraObj = aObj.getParaIndex1();
        byte raw = getThresholdRawReading(aObj, paraObj);
        return GenericTemperatureUtility.converTemp(raw);
    }

    /**
     * Last accepted switch reading per monitor-item key; a key gets its first entry on its first
     * read, and until then no re-read check applies.
     */
    private Map<String, Integer> mPreviousSwitchReadingMap = new HashMap<String, Integer>();

    /**
     * Returns the switch reading of the monitor item. When the reading leaves a critical
     * state, it is read again up to two times before the change is accepted.
     *
     * @param aObj The monitor item to be read
     * @return Reading of int type
     * @throws ChipException The chip error
     */
    public int getSwitchReading(IMonitorItemObject aObj) throws ChipException {
        String key = aObj.getKey();
        int reading = getSwitchReadingNoRetry(aObj);
        if (mPreviousSwitchReadingMap.containsKey(key)) {
            int prereading = mPreviousSwitchReadingMap.get(key);
            // Only a change out of a critical (non-zero) value is re-checked; a change into a
            // critical value is stored at once.
            if (prereading != reading && isSwitchCritical(prereading)) {
                // If either of the two re-reads one second apart matches the previous value, that
                // value is returned and the map is left as it was; if both differ, the last
                // re-read is stored, e.g. previous 2 then 0, 0, 0 stores 0 after about two
                // seconds.
                for (int i = 0; i < 2; i++) {
                    sleep(1000);
                    reading = getSwitchReadingNoRetry(aObj);
                    if (reading == prereading) {
                        return reading;
                    }
                }
            }
        }

        mPreviousSwitchReadingMap.put(key, reading);

        return reading;
    }

    /**
     * An interrupt only ends the wait early and is swallowed, so the retry loop carries on with
     * its next read.
     */
    private void sleep(long time) {
        try {
            Thread.sleep(time);
        } catch (InterruptedException e) {
        }
    }

    /**
     * Any non-zero value counts as critical; 2 is the value that getSwitchReadingNoRetry produces.
     */
    private boolean isSwitchCritical(int reading) {
        return reading != 0;
    }

    /**
     * Tests the first parameter's bit mask with opposite polarity: for chassis intrusion a set bit
     * gives 2, and for every other switch function a clear bit gives 2; e.g. mask 0x10 and raw
     * 0x30 give 2 for intrusion and 0 otherwise.
     */
    private int getSwitchReadingNoRetry(IMonitorItemObject aObj) throws ChipException {
        byte rawreading = getRawReading(aObj.getSource(), aObj.getBusType(), aObj.getSlave(), (byte) aObj.getOffset());
        int reading;
        if (aObj.getSwitchFunc() == SwitchFunc.CHASSIS_INTRU) {
            reading = (rawreading & aObj.getParaIndex1().getBitMask()) != 0 ? 2 : 0;
        } else {
            reading = (rawreading & aObj.getParaIndex1().getBitMask()) != 0 ? 0 : 2;
        }
        return reading;
    }

    /**
     * Read-modify-write that ORs the second parameter's bit mask into its register so that other
     * bits keep their values; the write goes through setRawReading with source 0, and the final
     * read of the item's own register is discarded.
     */
    public void resetSwitch(IMonitorItemObject aObj) throws ChipException {
        byte rawreading = getRawReading(aObj.getSource(), aObj.getBusType(), aObj.getSlave(), (byte) aObj.getParaIndex2().getOffset());
        setRawReading(aObj.getBusType(), aObj.getSlave(), (byte) aObj.getParaIndex2().getOffset(), (byte) (rawreading | aObj.getParaIndex2().getBitMask()));
        getRawReading(aObj.getSource(), aObj.getBusType(), aObj.getSlave(), (byte) aObj.getOffset());
    }

    /**
     * With retry enabled, a ChipException from a read triggers a retry with an attempt limit of 3;
     * a ChipException that escapes is rethrown as is, and any other Throwable, including the
     * NullPointerException from a null result, is wrapped in a ChipException.
     */
    public static byte getRawReadingNative(final int aSource, final byte aBusType, final int aSlave, final byte aOffset,
                                           boolean aRetryable) throws ChipException {
        if (!aRetryable) {
            return getRawReadingNative(aSource, aBusType, aSlave, aOffset);
        }

        RetryableTaskBuilder builder = new RetryableTaskBuilder();
        RetryableTask<Byte> task = builder.addRetryableException(ChipException.class).setRetryAttempt(3)
                .build(new Callable<Byte>() {
                    // The count only suppresses the debug line on the first attempt.
                    private int count = 0;

                    @Override
                    public Byte call() throws Exception {
                        if (count != 0) {
                            logger.debug("Retry to get reading for aSource={},aBusType={},aSlave={},aOffset={}",
                                    aSource, aBusType, aSlave, aOffset);
                        }
                        count++;
                        return getRawReadingNative(aSource, aBusType, aSlave, aOffset);
                    }
                });
        byte ret = 0;
        try {
            ret = Objects.requireNonNull(task.call(), "Raw reading should not be null.");
        } catch (ChipException e) {
            throw e;
        } catch (Throwable e) {
            throw new ChipException(e);
        }
        return ret;
    }

    /**
     * Instance reads go through the reading provider, while the static getRawReadingNative calls
     * AbstractReadingProvider directly.
     */
    public byte getRawReading(final int aSource, final byte aBusType, final int aSlave, final byte aOffset)
            throws ChipException {
        return getReadingProvider().getDataByte(aSource, aBusType, aSlave, aOffset);
    }

    public static byte getRawReadingNative(int aSource, byte aBusType, int aSlave, byte aOffset) throws ChipException {
        return AbstractReadingProvider.getRawReadingNative(aSource, aBusType, aSlave, aOffset);
    }

    protected static byte[] getWordRawReading(int aSource, byte aBusType, int aSlave_7bit, byte aOffset)
            throws ChipException {
        return AbstractReadingProvider.getWordRawReading(aSource, aBusType, aSlave_7bit, aOffset);
    }

    /**
     * Always passes source 0 to the provider, whatever source the item uses for reading.
     */
    protected void setRawReading(byte aBusType, int aSlave, byte aOffset, byte aValue) throws ChipException {
        getReadingProvider().setDataByte(0, aBusType, aSlave, aOffset, aValue);
    }

    public static void setRawReadingNative(final byte aBusType, final int aSlave, final byte aOffset, final byte aValue,
                                           boolean aRetryable) throws ChipException {
        AbstractReadingProvider.setRawReadingNative(aBusType, aSlave, aOffset, aValue, aRetryable);

    }

    protected static void setRawReadingNative(byte aBusType, int aSlave, byte aOffset, byte aValue) throws ChipException {
        AbstractReadingProvider.setRawReadingNative(aBusType, aSlave, aOffset, aValue);
    }

    /**
     * Drops the first four characters of the simple class name, e.g. ChipIT8720F becomes IT8720F;
     * a class name shorter than four characters makes substring throw.
     */
    public String getChipName() {
        return this.getClass().getSimpleName().substring("Chip".length());
    }

    @Override
    public boolean isSupportThermalText(IMonitorItemObject aObj) throws ChipException {
        return false;
    }

    /**
     * Uses the item's source and bus type but the parameter's own slave and offset.
     */
    protected byte getThresholdRawReading(IMonitorItemObject aObj, IParameterObject paraObj) throws ChipException {
        byte rawreading = getRawReading(aObj.getSource(), aObj.getBusType(), paraObj.getSlave(), (byte) paraObj.getOffset());
        return rawreading;
    }

    /**
     * The first call creates SsmIPMI and treats a non-null GUID as support, and any Throwable as
     * no support; the result is cached even after a failure. The IpmiUtil check only logs and does
     * not change the result.
     */
    protected static boolean isSupportIPMI() {
        if (!mIsCheckIPMI) {
            try {
                SsmIPMI ssmipmi = new SsmIPMI();
                mIsSupportIPMI = (ssmipmi.getGUID() != null);
                if (IpmiUtil.getGUID() == null) {
                    logger.error("Get ipmi guid failed.");
                }
            } catch (Throwable e) {
                mIsSupportIPMI = false;
                logger.error("Get ipmi guid failed.", e);
            }
            mIsCheckIPMI = true;
        }
        return mIsSupportIPMI;
    }

    public int getCoreTempChipCode() {
        return mCoreTempChipCode;
    }

    public void setCoreTempChipCode(int aCoreTempChipCode) {
        mCoreTempChipCode = aCoreTempChipCode;
    }

    public int getThermalGuideChipType() {
        return mThermalGuideChipType;
    }

    public void setThermalGuideChipType(int aThermalGuideChipType) {
        mThermalGuideChipType = aThermalGuideChipType;
    }

    @Override
    public boolean displayThermalText() {
        return (getCoreTempChipCode() != -1) && (getThermalGuideChipType() != -1);
    }

    /**
     * Always throws here; a subclass that needs a slave address must override it.
     */
    @Override
    public byte getChipSlave() throws ChipException {
        throw new ChipException("Not implement.");
    }

    public boolean isUnrestrictedFan() {
        return mIsUnrestrictedFan;
    }

    public void setUnrestrictedFan(boolean aFlag) {
        mIsUnrestrictedFan = aFlag;
        logger.debug("UnrestrictedFan mode {}.", aFlag ? "start" : "stop");
    }

}
