/*
 * Maps DMI event log type bytes to constants and to the full names used as text in the BIOS log
 * file. valueOf(int) goes from a type byte to a constant, and parseString goes from written text
 * back to one. Both fall back to NULL instead of failing, so callers always get a constant.
 */
package com.velvera.ssm.common.bioslog;

/**
 * DMI (SMBIOS type 15) event log types, by their type byte. The full name is the text written to
 * the BIOS log file; SSM_LOG_CLEARED marks where the agent cleared the log.
 */
public enum LogErrorTypeEnum {
	/**
	 * NULL is both type 0x00 and the fallback of both lookups, so after a lookup an unknown type
	 * cannot be told apart from 0x00.
	 */
	NULL(0x00, "Unknown"),
	SINGLE_BIT_ECC(0x01, "Single-bit ECC memory error"),
	MULTI_BIT_ECC(0x02, "Multi-bit ECC memory error"),
	PARITY_MEMORY_ERROR(0x03, "Parity memory error"),
	BUS_TIMEOUT(0x04, "Bus time-out"),
	IO_CHANNEL_CHECK(0x05, "I/O Channel Check"),
	SOFTWARE_NMI(0x06, "Software NMI"),
	POST_MEMORY_RESIZE(0x07, "POST Memory Resize"),
	POST_ERROR(0x08, "POST Error"),
	PCI_PARITY_ERROR(0x09, "PCI Parity Error"),
	PCI_SYSTEM_ERROR(0x0A, "PCI System Error"),
	CPU_FAILURE(0x0B, "CPU Failure"),
	EISA_FAILSAFE_TIMER(0x0C, "EISA FailSafe Timer time-out"),
	CORRECTABLE_LOG_DISABLED(0x0D, "Correctable memory log disabled"),
	LOGGING_DISABLED(0x0E, "Logging disabled for a specific Event Type"),
	/**
	 * No constant has 0x0F, so valueOf(0x0F) gives NULL.
	 */
	SYSTEM_LIMIT_EXCEEDED(0x10, "System Limit Exceeded"),
	ASYNC_TIMER_EXPIRED(0x11, "Asynchronous hardware timer expired"),
	SYSTEM_CONFIG_INFO(0x12, "System configuration information"),
	HARD_DISK_INFO(0x13, "Hard-disk information"),
	SYSTEM_RECONFIGURED(0x14, "System reconfigured"),
	UNCORRECTABLE_CPU_ERROR(0x15, "Uncorrectable CPU-complex error"),
	SSM_LOG_CLEARED(0x16, "LogCleared"),
	SYSTEM_BOOT(0x17, "System boot");

	private final int mValue;
	private final String mFullName;

	private LogErrorTypeEnum(int aValue, String aFullName) {
		mValue = aValue;
		mFullName = aFullName;
	}

	public int getValue() {
		return mValue;
	}

	public String getFullName() {
		return mFullName;
	}

	/** The type of a type byte or number; NULL for an unknown one. */
	public static LogErrorTypeEnum valueOf(int aValue) {
		for (LogErrorTypeEnum e : values()) {
			if (e.mValue == aValue)
				return e;
		}
		return NULL;
	}

	/** The type of a full name (or constant name), ignoring case; NULL for an unknown one. */
	public static LogErrorTypeEnum parseString(String aName) {
		for (LogErrorTypeEnum e : values()) {
			// Either name form matches: "bus time-out" and "BUS_TIMEOUT" both give BUS_TIMEOUT. A
			// null name matches nothing and gives NULL, because equalsIgnoreCase(null) is false.
			if (e.mFullName.equalsIgnoreCase(aName) || e.name().equalsIgnoreCase(aName))
				return e;
		}
		return NULL;
	}
}
