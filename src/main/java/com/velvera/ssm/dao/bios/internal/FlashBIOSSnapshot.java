/*
 * Follows a BIOS flash already run by another process instead of flashing: flashBIOS polls the
 * status that process writes to FlashBIOSCache until it is OK or CRITICAL or no updater is left,
 * then returns or throws the final line. getFlashStatusResult shows the progress from the same
 * cache.
 */
package com.velvera.ssm.dao.bios.internal;

import com.velvera.ssm.common.StringUtil;
import com.velvera.ssm.common.ThreadUtil;
import com.velvera.ssm.dao.bios.exception.FlashBIOSInternalException;
import com.velvera.ssm.plugin.ExitCodeEnum;
import com.velvera.ssm.plugin.IPluginState;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class FlashBIOSSnapshot extends AbstractFlashBIOS {
	
	private Logger logger = LoggerFactory.getLogger(FlashBIOSSnapshot.class);
	
	private boolean mShowStatus = true;
	
	private boolean isRot = false;
	
	private static final String MSG = "Flash BIOS is executing by another person. Please wait until the job is finished.\r\n";
	
	@Override
	public boolean isSupported() {
		return true;
	}

	public FlashBIOSSnapshot setRot(boolean isRot) {
		this.isRot = isRot;
		return this;
	}
	
	@Override
	public boolean isRoT() {
        return isRot;
    }
	
	/**
	 * For example "step\nDone" gives "Done"; text with no lines comes back unchanged.
	 */
	private String fetchLastLine(String aString) {
		String[]lines = StringUtil.splitToLines(aString);
		if (lines.length <= 0)
			return aString;
		return lines[lines.length -1];		
	}

	/**
	 * Removes the last line's text but keeps the break before it, so "step\nDone" becomes
	 * "step\n".
	 */
	private String reduceLastLine(String aString) {
		String[]lines = StringUtil.splitToLines(aString);
		if (lines.length <= 0)
			return aString;
		return aString.replace(lines[lines.length-1], "");
	}
	
	/**
	 * OK and CRITICAL count as final; any other code, or null, means still running.
	 */
	private boolean isJobDone(IPluginState state) {
		if ( null == state)
			return false;
		if (state.getExitCode() == ExitCodeEnum.OK ||
			state.getExitCode() == ExitCodeEnum.CRITICAL
		)
			return true;
		return false;
	}

	@Override
	public String flashBIOS(FlashOption option) throws FlashBIOSInternalException {
		if( !mShowStatus ){
			throw new FlashBIOSInternalException(MSG);	
		}
		
		mCache = new FlashBIOSCache();
		
		IPluginState state = null;
		// Polls once a second and reads the status at least once.
		do {
			state = mCache.getStatus();
			if (isJobDone(state))
				break;
			ThreadUtil.sleep(1000*1);
		} while (FlashBIOSCache.isCacheAvailable());
		
		// Waits another second and reads again, so a status written as the process exited is
		// picked up.
		ThreadUtil.sleep(1000*1);
		state = mCache.getStatus();
		logger.debug("flashBIOS: {},{}", state.getExitCode(), state.getSummary());
		state.setSummary(fetchLastLine(state.getSummary()));
		// Only OK returns; CRITICAL and every other code throw with the last line.
		if (state.getExitCode() != ExitCodeEnum.OK ) {
			throw new FlashBIOSInternalException(state.getSummary());
		}
 
		return state.getSummary();
	}
	
	@Override
	public String getFlashStatusResult() {
		
		// mCache is set only by flashBIOS, so before it runs the generic message is returned.
		if (mCache == null || mCache.getStatus() == null){
			return MSG;		
		} else {
			StringBuffer sb = new StringBuffer("Flash BIOS is executing by another person. You can check status as bellow:\r\n\r\n");
			String result = mCache.getStatus().getSummary();
			
			// Each getStatus call re-reads the cache; for a finished job the final line is dropped
			// from the history shown.
			if (isJobDone(mCache.getStatus())) {
				logger.debug("getFlashStatusResult reduceLastLine={}",result);
				result = reduceLastLine(result);
			}

			
			logger.debug("getFlashStatusResult={}",result);
			return sb.append( result ).toString();
		}
	}

	@Override
	public String getBIOSType() {
		 return "sum";
	}

	@Override
	public String getBIOSOption() {
		return "";
	}

	
}
