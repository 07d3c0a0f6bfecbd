/*
 * Shared base of the BIOS log readers. It fixes the four record fields and gives each caller its
 * own cloned copy.
 */
package com.velvera.ssm.sysinfo.element.bioslog.impl;

import com.velvera.ssm.sysinfo.core.impl.AbstractElementInfo;

/**
 * Base of the BIOS log element readers.
 */
public abstract class AbstractBiosLogInfo extends AbstractElementInfo {

	private static final String[] DISPLAY_FIELDS = { "Date", "Time", "Type", "Data" };

	@Override
	public String[] getDisplayFields() {
		return DISPLAY_FIELDS.clone();
	}
}
