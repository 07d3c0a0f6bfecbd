/*
 * Reacts only to critical readings. For a power-supply item, it unwraps the proxy chip to reach
 * the real chip, runs that chip's diagnostic on the item and logs the result message. Reading
 * changes are ignored, and no state is kept between calls.
 */
package com.velvera.ssm.tmhealth.proxy;

import com.velvera.ssm.common.Result;
import com.velvera.ssm.exception.Errors;
import com.velvera.ssm.tmhealth.chip.ChipException;
import com.velvera.ssm.tmhealth.chip.INativeChip;
import com.velvera.ssm.tmhealth.model.IMonitorItemObject;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DiagPowerSupplyListener implements IReadingListener
{
	private static Logger logger = LoggerFactory.getLogger(DiagPowerSupplyListener.class);

	@Override
	public void onReadingChange(
			IMonitorItemObject aItemObj, 
			int aOldReading, 
			int aNewReading) {
		// Do nothing here.
	}

	@Override
	public void onCritical(
			IMonitorItemObject aItemObj, 
			int aReading,
			Integer aHighLimit,
			Integer aLowLimit) {
		// Only power supply need to test.
		if (!aItemObj.isPSSensor()) {
			return;
		}
		try {
			INativeChip internalChip = aItemObj.getChip().getInternalChip();
			// getRealChip exists only on the proxy type, so any other chip is logged and skipped
			// without a diagnostic.
			if (!(internalChip instanceof NativeChipAbstractProxy)) {
				logger.warn("internalChip is not proxy chip, real name: {}", internalChip.getChipName());
				return;
			}
			NativeChipAbstractProxy proxyChip = (NativeChipAbstractProxy) internalChip;
			INativeChip realChip = proxyChip.getRealChip();
			Result result = realChip.diagnostic(aItemObj);
			logger.info("PowerSupply(slave={}) diag info : {}", 
				aItemObj.getSlave(), 
				result.getMessage());
		} catch (ChipException e) {
			// A ChipException from the lookup or the diagnostic is not logged here; it is rethrown
			// through Errors.asRuntime to the caller of onCritical.
			throw Errors.asRuntime(e);
		}		
    }

}
