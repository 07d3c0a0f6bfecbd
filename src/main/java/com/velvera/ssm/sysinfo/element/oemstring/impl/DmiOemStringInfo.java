/*
 * Reads OEM strings on Linux from dmidecode output. The constructor runs dmidecode once and keeps
 * its text, and getRecords passes that text to execute, which builds at most one record from the
 * first DMI type 11 block.
 */
package com.velvera.ssm.sysinfo.element.oemstring.impl;

import com.velvera.ssm.sysinfo.command.ICommandParser;
import com.velvera.ssm.sysinfo.util.CommandShell;
import com.velvera.ssm.sysinfo.util.DMITypeInfo;

import java.util.LinkedList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DmiOemStringInfo extends AbstractOemStringInfo implements ICommandParser {
	private static Logger logger = LoggerFactory.getLogger(DmiOemStringInfo.class);
	/**
	 * Null when dmidecode printed nothing or reported "command not found"; execute then returns an
	 * empty result.
	 */
	private String mDmiContent = null;

	public DmiOemStringInfo() {
		String content = CommandShell.execute("dmidecode");
		if (!content.equals("") && -1 == content.indexOf("command not found")) {
			mDmiContent = content;
		}
	}

	@Override
	public String[][] getRecords() {
		return execute(mDmiContent);
	}

	@Override
	public String[][] execute(String aContent) {
		List<String[]> result = new LinkedList<String[]>();
		if (null == aContent) {
			return returnResult(result);
		}

		try {
			DMITypeInfo dmiInfo = new DMITypeInfo(aContent);
			String[] dmiType11 = dmiInfo.getDMITypeInfoString(11);
			if (null == dmiType11 || 0 == dmiType11.length) {
				return returnResult(result);
			}
			// Only the first type 11 block is read, and only its "String 1" and "String 2"
			// entries.
			String[] values = {
					dmiInfo.getValue(dmiType11[0], "String 1"),
					dmiInfo.getValue(dmiType11[0], "String 2") };
			combineResult(result, values);
		} catch (Exception e) {
			logger.error("Fails to get Oem String via dmidecode.", e);
		}
		return returnResult(result);
	}

	@Override
	public String getCommand() {
		return "dmidecode";
	}

	@Override
	public String getDescription() {
		return "Oem Strings(dmidecode) parser on Linux(RehHat and Suse) platform";
	}
}
