package com.velvera.ssm.sysinfo.element.serialport.impl;

import com.velvera.ssm.sysinfo.command.ICommandParser;
import com.velvera.ssm.sysinfo.util.CommandShell;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Linux serial port info retriever.
 */
public class LinuxSerialPortInfo extends AbstractSerialPortInfo implements
		ICommandParser {
	private static Logger logger = LoggerFactory.getLogger(LinuxSerialPortInfo.class);
	private int mComPortCount = 0;
	private Map<String, String> despMap = new HashMap<String, String>();
	
	/**
	 * Get all serial ports on this machine.
	 */
	public String[][] getRecords() {
		String[][] result = {};
		try {
			// The setserial line count is used only to decide whether every port gets the RS232
			// description.
			String[] getComCmd = { "/bin/sh", "-c", "setserial -bg /dev/ttyS*" };
			String strComPort = CommandShell.execute(getComCmd);
			if (null != strComPort && !strComPort.equals("")) {
				mComPortCount = getComPortCount(strComPort);
			}
			String[] cmd = { "/bin/sh", "-c",
					"if [ -f /proc/tty/driver/serial ] ; then cat /proc/tty/driver/serial ; fi" };
			String strSerialPort = CommandShell.execute(cmd);
			if (null == strSerialPort || strSerialPort.equals("")) {
				return result;
			}
			result = execute(strSerialPort);
			// Column 7 is overwritten only when setserial lists at least as many lines as there
			// are parsed ports. Any exception returns whatever result held at that point.
			if (mComPortCount >= result.length) {
				for (int i = 0; i < result.length; i++) {
					result[i][7] = "RS232 Serial Port";
				}
			}
		} catch (Exception e) {
		}
		return result;
	}

	/**
	 * get number of serial ports
	 * 
	 * @param aContent output of setserial, one line per port
	 * @return int
	 */
	private int getComPortCount(String aContent) {
		// Trailing empty strings are dropped by split, so "a\nb\n" counts as 2.
		String[] lines = aContent.split("\n");

		return lines.length;
	}

	/*
	 * <p>
	 * This method parse the content which gotten executing
	 * "cat /proc/tty/driver/serial"
	 * 
	 * @see ICommandParser#execute(String)
	 */
	public String[][] execute(String aContent) {
		List<String[]> result = new LinkedList<String[]>();
		StringTokenizer st = new StringTokenizer(aContent, "\n");
		String strTemp = null;
		String sid = "";
		String sdevice = "";
		// The first line is skipped as a header.
		if (st.hasMoreTokens()) {
			st.nextToken();
		}
		while (st.hasMoreTokens()) {
			strTemp = st.nextToken();
			Pattern p = Pattern.compile("([\\d]*): uart:([\\S]*) port");
			Matcher m = p.matcher(strTemp);
			// Example: "0: uart:16550A port:000003F8 irq:4" gives id "0" and device "16550A". A
			// line that does not match keeps the previous id and device.
			if (m.find()) {
				sid = m.group(1).trim();
				sdevice = m.group(2).trim();
			}

			// Ports whose uart is "unknown" produce no record.
			if (sdevice.equalsIgnoreCase("unknown")) {
				continue;
			}

			String[] values = {
					// {ID, Description}
					sid,
					getDeviceDescription(sdevice),
					"", "" };

			combineResult(result, values);
		}

		logger.debug("{} serial port found.", result.size());
		return result.toArray(new String[result.size()][]);
	}

	private String getDeviceDescription(String aName){
		String desp =  null ;
		// Descriptions are cached per device name, so lshal runs at most once per uart type for
		// each instance.
		if (null == despMap.get(aName)){
			 despMap.put(aName,getDescriptionFromCmd(aName));
		} 
		desp = despMap.get(aName);
		
		return desp;
	}
	/**
	 * Get serial port description from os command
	 * 
	 * @param aName
	 * @return String
	 */
	private String getDescriptionFromCmd(String aName) {
		String desp = "";
		// escape single quotes so the name stays inside the quoted shell argument
		String quotedName = aName.replace("'", "'\\''");
		String[] cmd = { "/bin/sh", "-c", "lshal | grep '" + quotedName + "'" };
		String strDesp = CommandShell.execute(cmd);
		StringTokenizer st = new StringTokenizer(strDesp, "\n");
		String strTemp = null;
		while (st.hasMoreTokens()) {
			strTemp = st.nextToken().trim();
			// The description is the text between the first and last single quote on the first
			// matching line. When nothing matches, the device name itself is used.
			if (strTemp.contains(aName)
					&& -1 != strTemp.indexOf("'")) {
				desp = strTemp.substring(strTemp.indexOf("'") + 1, strTemp
						.lastIndexOf("'"));
				break;
			}
		}
		if (desp.equals("")) {
			desp = aName;
		}
		return desp;
	}

	/*
	 * <p>
	 * Return command of executing the command get serial port information
	 * (non-Javadoc)
	 * 
	 * @see ICommandParser#getCommand()
	 */
	public String getCommand() {
		return "if [ -f /proc/tty/driver/serial ] ; then cat /proc/tty/driver/serial ; fi";
	}

	/*
	 * <p>
	 * Return the description of this component.
	 * (non-Javadoc)
	 * 
	 * @see ICommandParser#getDescription()
	 */
	public String getDescription() {
		return "SerialPort parser on Linux(RehHat and Suse) platform";
	}
}
