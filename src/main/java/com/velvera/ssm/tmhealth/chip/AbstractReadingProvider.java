package com.velvera.ssm.tmhealth.chip;

import com.velvera.ssm.common.exec.retry.RetryableTask;
import com.velvera.ssm.common.exec.retry.RetryableTaskBuilder;
import com.velvera.ssm.ipmi.IpmiUtil;
import com.velvera.ssm.tmhealth.HWFactory;

import java.util.Objects;
import java.util.concurrent.Callable;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Provide I2C or SMBus basic functionality, like get or set bytes to specific address.
 *
 */
public abstract class AbstractReadingProvider implements IReadingProvider {

    private static Logger logger = LoggerFactory.getLogger(AbstractReadingProvider.class);

    /**
     * Byte reads and writes through this interface are retried, but word reads are not.
     */
    @Override
    public byte getDataByte(int aSource, byte aBusType, int aSlave, byte aOffset) throws ChipException {
        return getRawReadingNative(aSource, aBusType, aSlave, aOffset, true);
    }

    @Override
    public void setDataByte(int aSource, byte aBusType, int aSlave, byte aOffset, byte aData) throws ChipException {
        setRawReadingNative(aBusType, aSlave, aOffset, aData, true);
    }

    @Override
    public byte[] getDataWord(int aSource, byte aBusType, int aSlave, byte aOffset) throws ChipException {
        return getWordRawReading(aSource, aBusType, aSlave, aOffset);
    }

    protected static byte[] getWordRawReading(int aSource, byte aBusType, int aSlave_7bit, byte aOffset) throws ChipException{
        byte rawreading_word[] = {0,0};

        // Source 1 with KCS ready goes over IPMI. Any other source, or KCS not ready, uses
        // HWFactory with aBusType. The IPMI call takes the 8-bit form of the address, e.g. 7-bit
        // slave 0x58 becomes 0xB0.
        if (aSource == 1 && IpmiUtil.getKcsReadyConfig()) {
            // IPMI
            Byte rawreading[] = IpmiUtil.getPowerSupplyWord((byte)(aSlave_7bit*2), aOffset);
            if (null == rawreading) {
                throw new ChipException("Error in getting a data byte through IPMI from slave=" + Integer.toHexString(aSlave_7bit) + " offset=" + Integer.toHexString(aOffset&0xFF));
            } else {
                rawreading_word[0] = rawreading[0];
                rawreading_word[1] = rawreading[1];
            }
        } else {

            boolean ret = HWFactory.getDataWord(aBusType, aSlave_7bit, aOffset, rawreading_word);
            if(ret == false) {
                throw new ChipException("Error in getting a data byte from bustype=" + Integer.toHexString(aBusType) + " slave=" + Integer.toHexString(aSlave_7bit) + " offset=" + Integer.toHexString(aOffset&0xFF));
            }
        }
        // Index 0 is logged as the low byte and index 1 as the high byte.
        logger.trace("=>getRawReading({}, {}, {}) returns L[{}] H[{}]", aBusType , aSlave_7bit, aOffset, rawreading_word[0], rawreading_word[1]);
        return rawreading_word;
    }

    /**
     * Get raw data
     * @param aSource   The reading source
     * @param aBusType  The I2C bus type
     * @param aSlave    The slave index
     * @param aOffset   The register offset of the slave
     * @return          Raw data
     *
     */
    public static byte getRawReadingNative(int aSource, byte aBusType, int aSlave, byte aOffset) throws ChipException{

        byte rawreading[] = {0};

        if (aSource == 1 && IpmiUtil.getKcsReadyConfig()) {
            // IPMI
            Byte rawreadingB = IpmiUtil.getPowerSupplyByte((byte)(aSlave*2), aOffset);

            if(null == rawreadingB) {
                throw new ChipException("Error in getting a data byte through IPMI from slave=" + Integer.toHexString(aSlave) + " offset=" + Integer.toHexString(aOffset&0xFF));
            }

            // Unboxing happens only after the null check, so a failed IPMI read surfaces as
            // ChipException rather than NullPointerException.
            rawreading[0] = rawreadingB;
        } else {
            boolean ret = HWFactory.getDataByte(aBusType, aSlave, aOffset, rawreading);
            if(ret == false) {
                throw new ChipException("Error in getting a data byte from bustype=" + Integer.toHexString(aBusType) + " slave=" + Integer.toHexString(aSlave) + " offset=" + Integer.toHexString(aOffset&0xFF));
            }
        }

        logger.trace("=>getRawReading({}, {}, {}) returns {}, source = {}", aBusType , aSlave, aOffset, rawreading[0], aSource);
        return rawreading[0];
    }

    /**
     * Retryable version of {@code getRawReadingNative}.
     *
     * @param aSource
     * @param aBusType
     * @param aSlave
     * @param aOffset
     * @param aRetryable
     * @return Raw data
     * @throws ChipException
     */
    public static byte getRawReadingNative(int aSource, byte aBusType, int aSlave, byte aOffset, boolean aRetryable) throws ChipException {
        // A new callable is built for each call, so count starts at 0 every time. The first
        // attempt logs nothing, and the retries log 1, 2 and so on.
        Callable<Byte> getReading = new Callable<Byte>() {
            private int count = 0;

            @Override
            public Byte call() throws Exception {
                if (count != 0) {
                    logger.warn("Retry[{}] to get data to aBusType={},aSlave={},aOffset={}", count, aBusType, aSlave, aOffset);
                }
                count++;
                return AbstractReadingProvider.getRawReadingNative(aSource, aBusType, aSlave, aOffset);
            }
        };

        // launchTask hands back the callable's value. A null result becomes a NullPointerException
        // with this message rather than a ChipException.
        return Objects.requireNonNull(launchTask(getReading, aRetryable), "Raw reading should not be null.").byteValue();
    }

    /**
     * Set data to specific I2C or SMBus device.
     *
     * @param aBusType  The I2C bus type
     * @param aSlave    The slave index
     * @param aOffset   The register offset of the slave
     * @param aValue    The value "set" into the specific device.
     * @throws ChipException
     */
    protected static void setRawReadingNative(byte aBusType, int aSlave, byte aOffset, byte aValue) throws ChipException {
        logger.trace("setRawReading({}, {}, {}, {})", aBusType , aSlave, aOffset, aValue);
        boolean ret = HWFactory.setDataByte(aBusType, aSlave, aOffset, aValue);
        // The readback runs only with trace logging enabled. It always uses source 0, so it never
        // goes over IPMI, and it runs before ret is checked: if the readback fails, its
        // ChipException is thrown instead of the write's own error. A mismatch is logged at debug
        // level, which shows here only because trace is on.
        if (logger.isTraceEnabled()) {
            byte setResultVal = getRawReadingNative(0, aBusType, aSlave, aOffset);
            if (setResultVal != aValue) {
                logger.debug("Expect value={}, real value{}", aValue, setResultVal);
            }
        }
        if(ret == false) {
            throw new ChipException("Error in setting a data byte '" + aValue + "' to bustype=" + Integer.toHexString(aBusType) + " slave=" + Integer.toHexString(aSlave) + " offset=" + Integer.toHexString(aOffset&0xFF));
        }
    }

    /**
     * Retryable version of {@code setRawReadingNative}
     *
     * @param aBusType
     * @param aSlave
     * @param aOffset
     * @param aValue
     * @param aRetryable
     * @throws ChipException
     */
    public static void setRawReadingNative(byte aBusType, int aSlave, byte aOffset, byte aValue, boolean aRetryable) throws ChipException {
        // Each retry repeats the whole write, including the trace-only readback.
        Callable<Void> setReading = new Callable<Void>() {
            private int count = 0;

            @Override
            public Void call() throws Exception {
                if (count != 0) {
                    logger.warn("Retry[{}] to set data to aBusType={},aSlave={},aOffset={},data={}", count, aBusType, aSlave, aOffset, aValue);
                }
                count++;
                AbstractReadingProvider.setRawReadingNative(aBusType, aSlave, aOffset, aValue);
                return null;
            }
        };
        launchTask(setReading, aRetryable);
    }

    /**
     * Run the task, retrying on {@code ChipException} if retryable, and return its result.
     *
     * @param aCallable Task to be ran and wait for its return value.
     * @param aRetryable If this task is retryable or not.
     * @return Result of the task.
     * @throws ChipException
     */
    @SuppressWarnings("unchecked")
    private static <T> T launchTask(Callable<T> aCallable, boolean aRetryable) throws ChipException {
        try {
            RetryableTaskBuilder retryableTaskBuilder = new RetryableTaskBuilder();
            // Without aRetryable the builder keeps its default sleep times. With it, the delays
            // are 100, 200 and 500 ms.
            if (aRetryable) {
                retryableTaskBuilder.setSleepTimes(new long[]{100L, 200L, 500L});
            }

            // Only ChipException is registered as retryable, so other exceptions end the task at
            // once.
            RetryableTask<T> task = retryableTaskBuilder.addRetryableException(ChipException.class).build(aCallable);
            return task.call();
        } catch (ChipException e) {
            throw e;
        } catch (Throwable e) {
            throw new ChipException(e);
        }
    }
}
