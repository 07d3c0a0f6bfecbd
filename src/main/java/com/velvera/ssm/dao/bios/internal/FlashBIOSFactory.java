/*
 * Singleton, built on first get through the holder class, that chooses which flash BIOS
 * implementation serves a request.
 */
package com.velvera.ssm.dao.bios.internal;

import com.velvera.ssm.dao.bios.IFlashBIOS;
import com.velvera.ssm.dao.bios.IFlashBIOSFactory;

public class FlashBIOSFactory  implements IFlashBIOSFactory {

	private static final long serialVersionUID = 1L;

	private FlashBIOSFactory() {
	}
	
	private static class Holder {
		static final FlashBIOSFactory instance = new FlashBIOSFactory();
	}

	public static FlashBIOSFactory get() {
        return Holder.instance;
    } 
 
	@Override
	public synchronized IFlashBIOS createFlashBIOS() {
		// RoT support is looked up even when an updater is already running, so the snapshot can
		// report it.
		RoTDetector roTDetector = RoTDetector.get();
		boolean isRot = roTDetector.isRoTSupport();
		if (FlashBIOSCache.isCacheAvailable())
			return new FlashBIOSSnapshot().setRot(isRot); 
		else
			if (isRot)
				return new SumRotFlashBIOS(); 
			else
				return new SUMFlashBIOS();
	}
 
}
