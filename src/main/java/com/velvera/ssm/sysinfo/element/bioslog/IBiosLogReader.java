/*
 * Contract for one source of DMI event log entries, which find returns as a list.
 */
package com.velvera.ssm.sysinfo.element.bioslog;

import com.velvera.ssm.common.bioslog.DMIEventLog;

import java.util.List;

/**
 * Reads the DMI event log of one BIOS kind.
 */
public interface IBiosLogReader {

	List<DMIEventLog> find();
}
