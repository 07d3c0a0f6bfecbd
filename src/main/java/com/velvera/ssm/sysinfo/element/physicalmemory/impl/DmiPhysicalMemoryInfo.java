/*
 * Reads memory modules from dmidecode output. The constructor runs dmidecode once and keeps its
 * text, and getRecords passes that stored text to execute. execute uses DMITypeInfo to pick the
 * type 17 entries, skips flash devices, and builds one 17-field row per remaining module. A row
 * holds a running index in its name, the size converted to bytes, bit widths cut from their unit,
 * a manufacture date, and a speed chosen by getSpeed. An exception during parsing is logged, and
 * the rows built so far are still returned.
 */
package com.velvera.ssm.sysinfo.element.physicalmemory.impl;

import com.velvera.ssm.common.Converter;
import com.velvera.ssm.common.Pair;
import com.velvera.ssm.sysinfo.command.ICommandParser;
import com.velvera.ssm.sysinfo.element.physicalmemory.PhysicalMemoryEnum;
import com.velvera.ssm.sysinfo.util.CommandShell;
import com.velvera.ssm.sysinfo.util.DMITypeInfo;

import java.util.LinkedList;
import java.util.List;
import java.util.Locale;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Dmidecode
 * 
 */
public class DmiPhysicalMemoryInfo extends AbstractPhysicalMemoryInfo
		implements ICommandParser
{

	private static Logger logger = LoggerFactory
			.getLogger(DmiPhysicalMemoryInfo.class);

	private static final String CONFIGURED_CLOCK_SPEED = "Configured Clock Speed";

	private static final String CONFIGURED_MEMORY_SPEED = "Configured Memory Speed";

	private String mDmiContent = null;

	public DmiPhysicalMemoryInfo()
	{
		String content = CommandShell.execute("dmidecode");
		// mDmiContent stays null when dmidecode prints nothing or the shell reports it missing,
		// and execute then returns through returnResult with no rows.
		if (!content.equals("") && -1 == content.indexOf("command not found"))
			mDmiContent = content;
	}

	/**
	 * Parses the type 17 (memory device) entries of the dmidecode output,
	 * skipping flash devices.
	 */
	public String[][] execute(String aContent)
	{
		List<String[]> result = new LinkedList<String[]>();

		if (null == aContent)
			return this.returnResult(result);

		try
		{
			DMITypeInfo dmiInfo = new DMITypeInfo(aContent);
			final String[] dmiItem17 = dmiInfo.getDMITypeInfoString(17);

			if (null == dmiItem17 || (0 == dmiItem17.length))
				return this.returnResult(result);

			String[] values = null;
			int num = 0;
			for (int i = 0; i < dmiItem17.length; i++)
			{
				// A flash device gets no row and does not advance num, so names run "Physical
				// Memory 0", "Physical Memory 1" over the listed modules only.
				if (dmiInfo.getValue(dmiItem17[i], "Type").trim().equalsIgnoreCase("Flash"))
					continue;
				
				String manufacturerNDate = dmiInfo.getValue(dmiItem17[i],
						PhysicalMemoryEnum.TAG);

				// Only the second element of the pair goes into the row, as the manufacture date.
				Pair<String, String> mfgDatePair = getManufacturerNDate(manufacturerNDate);
				String mfgDate = mfgDatePair.getSecond();

				// The size string goes through Converter.toBytes and is written as a decimal
				// string; the widths keep only the number before "bits".
				values = new String[] {
						"Physical Memory " + num,
						"Physical Memory",
						dmiInfo.getValue(dmiItem17[i], PhysicalMemoryEnum.BANK_LOCATOR),
						dmiInfo.getValue(dmiItem17[i], PhysicalMemoryEnum.LOCATOR),
						"",
						"",
						dmiInfo.getValue(dmiItem17[i], PhysicalMemoryEnum.MANUFACTURER),
						dmiInfo.getValue(dmiItem17[i], PhysicalMemoryEnum.PART_NO),
						String.valueOf(Converter.toBytes(dmiInfo.getValue(
								dmiItem17[i], PhysicalMemoryEnum.SIZE))),
						getDisplayWidth(dmiInfo.getValue(dmiItem17[i],
								PhysicalMemoryEnum.DATA_WIDTH)),
						getDisplayWidth(dmiInfo.getValue(dmiItem17[i],
								PhysicalMemoryEnum.TOTAL_WIDTH)),
						dmiInfo.getValue(dmiItem17[i], PhysicalMemoryEnum.SERIAL_NO),
						mfgDate,
						getSpeed(dmiItem17[i], dmiInfo),
						"",
						"0",
						"" };

				num++;
				combineResult(result, values);
			}

		}
		catch (Exception e)
		{
			// Rows already added to result before the exception are kept and returned below.
			logger.error("Fails to get baseboard via dmidecode.", e);
		}
		return this.returnResult(result);
	}

	/**
	 * Prefers "Configured Clock Speed", then "Configured Memory Speed", then the plain speed key;
	 * presence is tested as a substring of the whole entry text.
	 */
	private String getSpeed(String memoryItem,
			DMITypeInfo dmiInfo)
	{
		if (memoryItem.contains(CONFIGURED_CLOCK_SPEED))
		{
			return dmiInfo
					.getValue(memoryItem, CONFIGURED_CLOCK_SPEED);
		}
		else if (memoryItem.contains(CONFIGURED_MEMORY_SPEED))
		{
			return dmiInfo
					.getValue(memoryItem, CONFIGURED_MEMORY_SPEED);
		}
		
		return dmiInfo
				.getValue(memoryItem, PhysicalMemoryEnum.SPEED);
	}

	/**
	 * Lowercases with the English locale and returns the text before "bits", trimmed: "64 bits"
	 * gives "64", while "Unknown" or text without "bits" gives "".
	 */
	private String getDisplayWidth(String aDataWith)
	{
		String dataWidth = aDataWith.toLowerCase(Locale.ENGLISH);
		return (!dataWidth.equals("unknown") && -1 != dataWidth.indexOf("bits")) ? dataWidth
				.substring(0, dataWidth.indexOf("bits")).trim()
				: "";
	}

	public String getCommand()
	{
		return "dmidecode";
	}

	public String getDescription()
	{
		return "PhysicalMemory(dmidecode) parser on Linux(RehHat and Suse) platform";
	}

	/**
	 * Parses the output captured at construction, so fresh dmidecode output needs a new instance.
	 */
	public String[][] getRecords()
	{
		return execute(mDmiContent);

	}

}
