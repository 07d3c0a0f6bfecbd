/*
 * Builds a table of system services, with one row of name, description, path and status for each
 * service, from text produced by the service console for the detected OS type. getRecords stores
 * the console's name-to-running map under a content-provider key and reads it back into
 * mStatusMap. It then hands the console's service listing to execute, so mStatusMap has to be
 * filled before execute runs. execute splits the listing into records running from a "start:" line
 * to an "end" line, and getServiceStatus prefers a map entry over keyword matching on the status
 * text.
 */
package com.velvera.ssm.sysinfo.element.service.impl;

import com.velvera.ssm.sysinfo.cli.SysInfoNameEnum;
import com.velvera.ssm.sysinfo.command.ICommandParser;
import com.velvera.ssm.sysinfo.core.IElement;
import com.velvera.ssm.sysinfo.core.OSPlatform;
import com.velvera.ssm.sysinfo.core.ostype.OSTypeEnum;
import com.velvera.ssm.sysinfo.element.operatingsystem.impl.OperatingSystem;
import com.velvera.ssm.sysinfo.element.service.IServiceConsole;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.StringTokenizer;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class LinuxServiceInfo extends AbstractServiceInfo implements
		ICommandParser {
	private final static String SERVICE_STATUS = "ServiceStatus";

	private static Logger logger = LoggerFactory.getLogger(LinuxServiceInfo.class);
	/**
	 * Filled by getRecords; while it is empty, every status comes from keyword matching in
	 * getServiceStatus.
	 */
	private Map<String, Boolean> mStatusMap = new HashMap<String, Boolean>();

	/**
	 * Resolved once when the class loads; it stays null when the factory yields no OS element, and
	 * getRecords then returns an empty result.
	 */
	private static OSTypeEnum mOsType = null;

	private final static String SRV_STATUS_RUNNING = "Running";
	private final static String SRV_STATUS_UNKNOWN = "Unknown";
	private final static String SRV_STATUS_STOPPED = "Stopped";

	// Initialize mOsType with the type of operating system.
	static {
		IElement element = OSPlatform.getDefaultSysInfoFactory().getObject(
				SysInfoNameEnum.os).getFirst();
		if (null != element) {
			OperatingSystem os = (OperatingSystem) element;
			mOsType = os.getType();
		}
	}

	public String[][] getRecords() {
		List<String[]> result = new LinkedList<String[]>();

		// Without a known OS type there is no console to ask, so the still-empty list is returned.
		if (null == mOsType) {
			return returnResult(result);
		}

		IServiceConsole os = mOsType.getServiceConsole();
		addContentProvider(SERVICE_STATUS, os.createStatusMap(os.getServiceStatus()));
		mStatusMap = (Map<String, Boolean>) getContentProvider(SERVICE_STATUS);
		return execute(os.getAllServices());
	}

	@Override
	public String[][] execute(String aContent) {
		List<String[]> result = new ArrayList<String[]>();

		StringTokenizer st = new StringTokenizer(aContent, "\n");
		StringBuilder strTemp = null;

		String[] nameAndDescTemp = null;
		String strToken = null;
		String strName = "";
		String strDesc = "";
		String strPath = null;
		String strStatus = null;

		// Each pass consumes one record: a "start: name;desc" line, a path line, zero or more
		// status lines and an "end" line, and a record missing its path or end line runs out of
		// tokens. For example, "start: sshd.service;OpenSSH server" yields name "sshd.service" and
		// description "OpenSSH server", while "start: crond" yields description "".
		while (st.hasMoreTokens()) {
			strToken = st.nextToken().trim();
			// get name and description, skip the starter: in front of the
			// string
			nameAndDescTemp = strToken.substring(strToken.indexOf(":") + 1).split(";");
			strName = nameAndDescTemp[0].trim();
			strDesc = (nameAndDescTemp.length == 1) ? "" : nameAndDescTemp[1].trim();

			// get path
			strPath = st.nextToken().trim();

			// combine status message until get "end" tag.
			strToken = st.nextToken().trim();
			// An end tag directly after the path means the service printed no status, so neither
			// the map nor the keywords are consulted.
			if (strToken.equals("end")) {
				// Can't get status.
				strStatus = SRV_STATUS_UNKNOWN;
			} else {
				strTemp = new StringBuilder("");

				while (!strToken.equals("end")) {
					strTemp.append(strToken).append("\n");
					strToken = st.nextToken().trim();
				}
				strStatus = getServiceStatus(strName, strTemp.toString());
			}

			String[] values = new String[] { strName, strDesc, strPath, strStatus };
			combineResult(result, values);
		}

		// Rows are ordered by description, ignoring case, so records without a description sort
		// ahead of all others because "" compares lowest.
		Collections.sort(result, new Comparator<String[]>() {
			public int compare(String[] v1, String[] v2) {
				return v1[1].toLowerCase(Locale.ENGLISH) 
						.compareTo(v2[1].toLowerCase(Locale.ENGLISH));
			}

		});

		logger.debug("{} service found.", result.size());
		return returnResult(result);
	}

	private String getServiceStatus(String aName, String aStatusString) {
		String result = SRV_STATUS_UNKNOWN;

		// first check the status map provided by the service console
		if (mStatusMap.containsKey(aName)) {
			return (mStatusMap.get(aName).booleanValue() ? SRV_STATUS_RUNNING
					: SRV_STATUS_STOPPED);

		}

		aStatusString = aStatusString.toLowerCase();

		// "usage" or "failed" outranks every other keyword, and "not running" is tested before
		// "running" because it contains it. For example, "sshd is not running" gives Stopped,
		// "sshd (pid 12) is running" gives Running, and text with none of the words stays Unknown.
		if ((aStatusString.indexOf("usage") != -1) || (aStatusString.indexOf("failed") != -1)) {
			result = SRV_STATUS_UNKNOWN;
		} else if ((aStatusString.indexOf("not running") != -1)
				|| (aStatusString.indexOf("unused") != -1)
				|| (aStatusString.indexOf("stop") != -1)
				|| (aStatusString.indexOf("not loaded") != -1)
				|| (aStatusString.indexOf("not installed") != -1)
				|| (aStatusString.indexOf("unrecognized service") != -1)
				|| (aStatusString.indexOf("exited") != -1)) {
			result = SRV_STATUS_STOPPED;
		} else if ((aStatusString.indexOf("running") != -1)) {
			result = SRV_STATUS_RUNNING;
		}

		return result;
	}

	@Override
	public String getCommand() {
		return "service --status-all";
	}

	@Override
	public String getDescription() {
		return "Service parser on Linux(RehHat and Suse) platform";
	}
}
