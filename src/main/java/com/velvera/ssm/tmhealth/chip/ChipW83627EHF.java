/*
 * Replaces the inherited resetSwitch with a fixed sequence of byte reads and writes through
 * HWFactory on bus type 4 at ports 0x2E and 0x2F. The sequence sets bit 0x20 of a value read back
 * from 0x2F and then clears it, with half-second pauses between the steps. It finishes by reading
 * the register named by the item and logging bit 0x10 of it.
 */
package com.velvera.ssm.tmhealth.chip;

import com.velvera.ssm.tmhealth.HWFactory;
import com.velvera.ssm.tmhealth.model.IMonitorItemObject;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ChipW83627EHF extends ChipW83627EHG {
	
	private static Logger logger = LoggerFactory
			.getLogger(ChipW83627EHF.class);
	
	private static final byte[] SWITCH_READ_BITMASK = { 0x10 };

	@Override
	public void resetSwitch(IMonitorItemObject aObj) throws ChipException {
		int EFER = 0x2E, EFIR = 0x2E, EFDR = 0x2F; //W83627EHF uses 0x2E
        // Single-element out-parameter for HWFactory.getDataByte. It first receives the byte read
        // at 0x2F and is later overwritten by the switch register.
        byte[] rawreading = { 0 };
        // The steps are chained with && so that the first call returning false skips every later
        // step, and the final check then throws ChipException.
        boolean result = false;

        if ((aObj.getBusType() | 4) == (aObj.getBusType() | 4)) {
            result = HWFactory.setDataByte((byte) 4, EFER, (byte) 0, (byte) 0x87);
            result = result && HWFactory.setDataByte((byte) 4, EFER, (byte) 0, (byte) 0x87);
            result = result && HWFactory.setDataByte((byte) 4, EFER, (byte) 0, (byte) 7);
            result = result && HWFactory.setDataByte((byte) 4, EFDR, (byte) 0, (byte) 0xA);
            result = result && HWFactory.setDataByte((byte) 4, EFER, (byte) 0, (byte) 0xE6);
            result = result && HWFactory.getDataByte((byte) 4, EFDR, (byte) 0, rawreading);
            result = result && sleep(500);
            result = result && HWFactory.setDataByte((byte) 4, EFER, (byte) 0, (byte) 0xE6);
            // Sets bit 0x20 of the value read earlier; the later write masked with 0xDF clears the
            // same bit and leaves the rest as read.
            result = result && HWFactory.setDataByte((byte) 4, EFDR, (byte) 0, (byte) (rawreading[0] | 0x20));
            result = result && sleep(500);
            result = result && HWFactory.setDataByte((byte) 4, EFER, (byte) 0, (byte) 0xE6);
            result = result && HWFactory.setDataByte((byte) 4, EFDR, (byte) 0, (byte) (rawreading[0] & 0xDF));
            result = result && HWFactory.setDataByte((byte) 4, EFER, (byte) 0, (byte) 0xAA);
            result = result && sleep(500);
            result = result && HWFactory.getDataByte(aObj.getBusType(), aObj.getSlave(), (byte) aObj.getOffset(), rawreading);
            // The switch register is read a second time here, and its masked bit is only logged,
            // not returned.
            if (!(result && HWFactory.getDataByte(aObj.getBusType(), aObj.getSlave(), (byte) aObj.getOffset(), rawreading))) {
                throw new ChipException("Reset switch error...");
            } else {
                byte reading = (byte) (rawreading[0] & SWITCH_READ_BITMASK[0]);
                logger.debug("set switch reading={}", reading);

            }
        } else {
            throw new ChipException("Reset switch error...");
        }

	}

	
	/**
	 * Returns true even when interrupted, so it can sit inside the && chain without ending it.
	 */
	public static boolean sleep(long millis) {
		try {
			Thread.sleep(millis);
		} catch (InterruptedException e) {
			logger.debug(e.toString(), e);
		}
		return true;
	}

}
