/*
 * Decodes the POST results bitmap of a DMI POST error event into the errors whose bits are set.
 * Each constant's bit is its ordinal, so the order of the constants is the bit layout itself.
 */
package com.velvera.ssm.common.bioslog;

import java.util.ArrayList;
import java.util.List;

/**
 * POST results bitmap (first DWORD) of a DMI POST error event, one constant per bit.
 */
public enum PostErrorEnum {
	/**
	 * CHANNEL2_TIMER is bit 0 and DDC_MONITOR_CHANGE is bit 19. Inserting, removing or moving a
	 * constant shifts the bit of every constant after it.
	 */
	CHANNEL2_TIMER("Channel 2 Timer error"),
	MASTER_PIC("Master PIC (8259 #1) error"),
	SLAVE_PIC("Slave PIC (8259 #2) error"),
	CMOS_BATTERY("CMOS Battery Failure"),
	CMOS_OPTIONS_NOT_SET("CMOS System Options Not Set"),
	CMOS_CHECKSUM("CMOS Checksum Error"),
	CMOS_CONFIGURATION("CMOS Configuration Error"),
	MOUSE_KEYBOARD_SWAPPED("Mouse and Keyboard Swapped"),
	KEYBOARD_LOCKED("Keyboard Locked"),
	KEYBOARD_NOT_FUNCTIONAL("Keyboard Not Functional"),
	KEYBOARD_CONTROLLER("Keyboard Controller Not Functional"),
	CMOS_MEMORY_SIZE("CMOS Memory Size Different"),
	MEMORY_DECREASED("Memory Decreased in Size"),
	CACHE_MEMORY("Cache Memory Error"),
	FLOPPY0("Floppy Drive 0 Error"),
	FLOPPY1("Floppy Drive 1 Error"),
	FLOPPY_CONTROLLER("Floppy Controller Failure"),
	ATA_DRIVES_REDUCED("Number of ATA Drives Reduced Error"),
	CMOS_TIME_NOT_SET("CMOS Time Not Set"),
	DDC_MONITOR_CHANGE("DDC Monitor Configuration Change");

	private final String mFullName;

	private PostErrorEnum(String aFullName) {
		mFullName = aFullName;
	}

	public String getFullName() {
		return mFullName;
	}

	/** The errors whose bit is set in aBitmap, lowest bit first. */
	public static PostErrorEnum[] valuesOf(int aBitmap) {
		List<PostErrorEnum> result = new ArrayList<>();
		for (PostErrorEnum e : values()) {
			// Example: bitmap 0x9 (bits 0 and 3) gives CHANNEL2_TIMER then CMOS_BATTERY. Bits
			// above 19 are ignored, and 0 gives an empty array.
			if ((aBitmap & (1 << e.ordinal())) != 0)
				result.add(e);
		}
		return result.toArray(new PostErrorEnum[0]);
	}
}
