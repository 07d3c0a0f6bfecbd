/*
 * Gives SMBus-based reading providers two polling helpers. Each reads one status byte through
 * HWFactory on bus type 0x04 (the INativeChip.BUS_TYPE_IOPORT value) until a masked bit turns on
 * or off, and fails with ChipException after MAX_ATTEMPT reads.
 */
package com.velvera.ssm.tmhealth.chip;

import com.velvera.ssm.tmhealth.HWFactory;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Base for reading providers that poll the SMBus host status register.
 */
public abstract class SouthBridgeReadingPorvider extends AbstractReadingProvider {

    private static Logger logger = LoggerFactory.getLogger(SouthBridgeReadingPorvider.class);
	
	protected int MAX_ATTEMPT = 100;

    enum Operation {
        BYTE_READ,
        BYTE_WRITE,
        WORD_READ,
        WORD_WRITE
    }

    /**
     * Reads back to back with no pause and returns as soon as any bit in aBitMask is set. With
     * MAX_ATTEMPT at 100, a bit first seen on the 100th read (count 99) still succeeds.
     */
    protected void waitForSMBusBusy(int aAddress, int aBitMask) throws ChipException {
        byte[] data = new byte[1];

        int count = 0;
        do {
            HWFactory.getDataByte((byte) 0x04, aAddress, (byte) 0x00, data);
            logger.debug("Status: {}", Integer.toHexString(data[0]));
            if ((data[0] & aBitMask) != 0) {
                break;
            }
            ++count;
        }
        while (count < MAX_ATTEMPT);

        if (count == MAX_ATTEMPT) {
            throw new ChipException("Wait for SMBus Busy timeout.");
        }
    }

    /**
     * Mirror of waitForSMBusBusy: succeeds once every bit in abitMask reads clear.
     */
    protected void waitForSMBusReady(int aAddress, int abitMask) throws ChipException {
        byte[] data = new byte[1];

        int count = 0;
        do {
            HWFactory.getDataByte((byte) 0x04, aAddress, (byte) 0x00, data);
            logger.debug("Status: {}", Integer.toHexString(data[0]));
            if ((data[0] & abitMask) == 0) {
                break;
            }
            ++count;
        }
        while (count < MAX_ATTEMPT);

        if (count == MAX_ATTEMPT) {
            throw new ChipException("Wait for SMBus Ready timeout.");
        }
    }

}
