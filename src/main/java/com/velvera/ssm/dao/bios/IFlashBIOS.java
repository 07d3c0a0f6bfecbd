/*
 * Declares what a BIOS flasher offers: checks for platform support and root-of-trust, access to
 * the flash history log and ROM files, and running a flash with status text and listeners.
 */
package com.velvera.ssm.dao.bios;

import com.velvera.ssm.dao.bios.exception.FlashBIOSInternalException;
import com.velvera.ssm.dao.bios.internal.FlashOption;
import com.velvera.ssm.tasks.ICmdStatusListener;

import java.io.File;
import java.util.List;

public interface IFlashBIOS {
	public boolean isSupported();
	public boolean isRoT();
	public List<String> getHistoryLog();
	public List<File> getROMOfBIOS();
	public void writeHistoryLog( String aRaw );
	public void setDebug( boolean aEnable );
	public String getFlashTypeStr();
	public String getFlashOptStr();
	public String flashBIOS( FlashOption aOpt ) throws FlashBIOSInternalException;
	public String getFlashStatusResult();
	public void addCmdStateListeners( List<ICmdStatusListener> listeners );
}
