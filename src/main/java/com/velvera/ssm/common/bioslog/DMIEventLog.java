/*
 * Holds one DMI event log entry: its type, its date, a read flag, the handler text and the log
 * line it was read from. setLogDate parses date text, and toString writes the entry back as a
 * comma-separated log line. getRawData falls back to that line when no raw text was set.
 * getJsonData reads the JSON details in the handler that follow the first '@'.
 */
package com.velvera.ssm.common.bioslog;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Map;

import org.json.simple.JSONObject;
import org.json.simple.JSONValue;

/**
 * One DMI event log entry. The handler holds the raw entry bytes in hex, then '@', then the
 * decoded details as JSON (e.g. BankLocator/DeviceLocator or CpuIndex).
 */
public class DMIEventLog {

	private static final String DATE_FORMAT = "yyyy-MM-dd HH:mm:ss.SS";
	private static final char SPLIT_CHAR = '@';

	private LogErrorTypeEnum mLogErrorTypeEnum = LogErrorTypeEnum.NULL;
	private Date mLogDate;
	private boolean mIsRead;
	private String mHandler = "";
	private String mRawData;

	public LogErrorTypeEnum getLogErrorTypeEnum() {
		return mLogErrorTypeEnum;
	}

	public void setLogErrorTypeEnum(LogErrorTypeEnum aLogErrorTypeEnum) {
		mLogErrorTypeEnum = aLogErrorTypeEnum;
	}

	public Date getLogDate() {
		return mLogDate;
	}

	/**
	 * Takes "yyyy-MM-dd HH:mm:ss[.SS]"; text that is no date leaves the date unset.
	 */
	public void setLogDate(String aLogDate) {
		try {
			// Text containing a '.' (fractional seconds) is parsed with the .SS pattern, and other
			// text with whole seconds. The '.' check runs on the untrimmed text, and only the
			// parse runs on trimmed text. A new formatter is made on each call, so no
			// SimpleDateFormat is shared between threads.
			mLogDate = new SimpleDateFormat(aLogDate.contains(".") ? DATE_FORMAT : "yyyy-MM-dd HH:mm:ss").parse(aLogDate.trim());
		} catch (ParseException e) {
			mLogDate = null;
		}
	}

	public boolean isRead() {
		return mIsRead;
	}

	public void setIsRead(boolean aIsRead) {
		mIsRead = aIsRead;
	}

	public String getHandler() {
		return mHandler;
	}

	public void setHandler(String aHandler) {
		// Null becomes "", so getJsonData and toString never meet a null handler.
		mHandler = aHandler == null ? "" : aHandler;
	}

	/** The log line this entry was read from, or the entry in that form. */
	public String getRawData() {
		// Raw text that was set wins. Otherwise the entry is rebuilt by toString, so an entry
		// built in code still gives a log line.
		return mRawData != null ? mRawData : toString();
	}

	public void setRawData(String aRawData) {
		mRawData = aRawData;
	}

	/** The decoded details after '@', or null when the handler has none. */
	@SuppressWarnings("unchecked")
	public Map<String, Object> getJsonData() {
		int idx = mHandler.indexOf(SPLIT_CHAR);
		Object json = idx < 0 ? null : JSONValue.parse(mHandler.substring(idx + 1));
		// A handler without '@', text that does not parse, or JSON that is not an object (an
		// array, for instance) all give null.
		return json instanceof JSONObject ? (Map<String, Object>) json : null;
	}

	/** "date,time,type,handler" as in the BIOS log file. */
	@Override
	public String toString() {
		// The space between date and time becomes a comma, so date and time fill two fields. With
		// no date the line begins with a single empty field, ",type,handler".
		String date = mLogDate == null ? "" : new SimpleDateFormat(DATE_FORMAT).format(mLogDate).replace(' ', ',');
		return date + "," + mLogErrorTypeEnum.getFullName() + "," + mHandler;
	}
}
