/*
 * Reads a hardware version string from the GPIO pins in mPins, one character per pin in the order
 * given: "1" for high, "0" for low. The expected result and the function name go to
 * GenericMBHWVersionCheckFunction. The public constructor reads pin 28, and subclasses pass their
 * own names and pins through the protected one.
 */
package com.velvera.ssm.tmhealth.mbversionhistory.checkfunction;

import com.velvera.ssm.tmhealth.chip.ChipException;
import com.velvera.ssm.tmhealth.chip.ChipGPIO;
import com.velvera.ssm.tmhealth.model.BusInitializationException;

/**
 * Hardware version read from GPIO pins: one "1" (high) or "0" (low) per pin, in pin order.
 * HWV reads GPIO28.
 */
public class HWV extends GenericMBHWVersionCheckFunction {
	private final int[] mPins;

	public HWV(String aExpectedResult) {
		this("HWV", aExpectedResult, 28);
	}

	protected HWV(String aFunctionName, String aExpectedResult, int... aPins) {
		super(aFunctionName, aExpectedResult);
		mPins = aPins;
	}

	@Override
	public String getResult() throws ChipException, BusInitializationException {
		// A fresh ChipGPIO is made on every call, so no chip state is kept between checks.
		ChipGPIO gpio = new ChipGPIO();
		StringBuilder result = new StringBuilder();
		for (int pin : mPins) {
			// Only 28 and 38 have their own branches; any other number reads GPIO39. Example: pins
			// 39, 38 with GPIO39 high and GPIO38 low give "10".
			boolean high = pin == 28 ? gpio.isGPIO28Hi() : pin == 38 ? gpio.isGPIO38Hi() : gpio.isGPIO39Hi();
			result.append(high ? '1' : '0');
		}
		return result.toString();
	}
}
