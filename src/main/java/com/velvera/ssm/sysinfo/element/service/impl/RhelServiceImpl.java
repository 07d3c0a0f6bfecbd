/*
 * Produces service listings and status text on chkconfig-based systems, with or without systemd,
 * by running shell commands through CommandShell. getAllServices emits the start/path/status/end
 * record format that LinuxServiceInfo.execute parses. getServiceStatus captures raw "service
 * --status-all" output, and createStatusMap turns that text into a name-to-running map.
 * SuseServiceImpl delegates its listing and status text to this class.
 */
package com.velvera.ssm.sysinfo.element.service.impl;

import com.velvera.ssm.sysinfo.element.service.IServiceConsole;
import com.velvera.ssm.sysinfo.util.CommandShell;

import java.util.HashMap;
import java.util.Map;
import java.util.StringTokenizer;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class RhelServiceImpl implements IServiceConsole {
	private static Logger logger = LoggerFactory.getLogger(RhelServiceImpl.class);

	@Override
	public String getAllServices() {
		long startTime = System.currentTimeMillis();

		String[] runLevelCmd = new String[] { "/bin/sh", "-c", "runlevel" };
		String strRunlevel = CommandShell.execute(runLevelCmd);

		// "runlevel" prints the previous and current level, for example "N 5"; the first token is
		// dropped and "5" is kept. Empty or single-token output ends up blank and falls back to
		// level 3 below.
		StringTokenizer stLevel = new StringTokenizer(null == strRunlevel ? "" : strRunlevel);
		if (stLevel.hasMoreTokens()) {
			stLevel.nextToken();
			strRunlevel = stLevel.hasMoreTokens() ? stLevel.nextToken() : "";
		}
		if (null == strRunlevel || "".equals(strRunlevel)) {
			strRunlevel = "3";
		}
		// When systemctl exists, each service unit is emitted with its description. A unit whose
		// name before the first dot is in this run level's chkconfig list prints its init script
		// path and "service status" output, and it is removed from that list. Other units print
		// their unit file path from systemctl status and their fourth list-units column. Leftover
		// chkconfig services follow without a description. Without systemctl, only the chkconfig
		// services are listed. LANG=C keeps the status text in the C locale for keyword matching.
		String cmd = "if hash systemctl 2>/dev/null;then oldservices=$(chkconfig --list | grep '" + strRunlevel + ":' | awk '{print $1}');"
				+ "newservices=$(systemctl list-units --type service "
				+ "| awk '{printf($1\" \"$4\" \");for(i=5;i<=NF;i++)printf $i\" \";print \"\"}' | egrep \".*.service.*\");"
		        + "while read line;do "
			    + "sname=$(echo $line | awk '{print $1}');"
				+ "started=$(echo $line | awk '{print $2}');"
			    + "desc=$(echo $line | awk '{for(i=3;i<=NF;i++)printf $i\" \";}');"
			    + "oldsname=$(echo $sname|awk -F \".\" '{print $1}');"
				+ "echo 'start:' $sname';'$desc;"
			        + "\t  if [[ \"${oldservices}\" =~ \"${oldsname}\" ]];then echo \"$oldsname\";oldservices=$(echo \"${oldservices}\" | sed '/'\"${oldsname}\"'/d');if [ -f /etc/init.d/$oldsname ] ; then ls /etc/init.d/$oldsname;else ls /etc/rc.d/$oldsname ;fi && LANG=C service $oldsname status ;else systemctl status $sname | grep -oP 'loaded \\(\\K[^*;]+';echo $started;"
				+ "\t  fi;"
				+ "\techo 'end';"
				+ "\tdone <<< \"$newservices\";"
				+ "for sname in $oldservices; do echo 'start:' $sname; if [ -f /etc/init.d/$sname ] ;then ls /etc/init.d/$sname; else ls /etc/rc.d/$sname ; fi && LANG=C service $sname status ; echo 'end' ;done;"
				+ "else "
				+ "for sname in $(" + "chkconfig --list | grep " + "'" + strRunlevel
				+ ":' | awk '{print $1}'); do echo 'start:' $sname; "

				+ "if [ -f /etc/init.d/$sname ] ; then ls /etc/init.d/$sname; else ls /etc/rc.d/$sname ; fi"
				+ " && "
				+ "LANG=C service $sname status ; echo 'end' ;"
				+ "\tdone;"
				+ "\tfi;";
		logger.debug("service command : {}", cmd);
		String[] chkCfgCmd = new String[] { "/bin/sh", "-c", cmd };
		String strServices = CommandShell.execute(chkCfgCmd);
		long endTime = System.currentTimeMillis();
		logger.debug("service command result: {}", strServices);
		logger.debug("service command execute time : {} ms", Long.valueOf(endTime - startTime));

		/*
		 * There may be some early outputs before the first "start", skip them.
		 */
		if (-1 == strServices.indexOf("start")) {
			return "";
		}
		if (strServices.indexOf("start") != 0) {
			strServices = strServices.substring(strServices.indexOf("start"));
		}

		// Remove some output rubbish after the last service status,
		// keeping the last "end" tag.
		strServices = strServices.substring(0, strServices.lastIndexOf("end") + 3);

		return strServices;
	}

	@Override
	public Map<String, Boolean> createStatusMap(String aContent) {
		Map<String, Boolean> statusMap = new HashMap<String, Boolean>();
		StringTokenizer st = new StringTokenizer(aContent, "\n");
		String srvName = null;
		Boolean status = Boolean.FALSE;

		String line = null;
		int runIdx = -1;
		int stopIdx = -1;

		// Only lines containing "is running" or "is stopped" are used. For example, "sshd (pid
		// 1234) is running..." maps "sshd" to true, and "crond is stopped" maps "crond" to false.
		while (st.hasMoreTokens()) {
			line = st.nextToken();

			runIdx = line.indexOf("is running");
			stopIdx = line.indexOf("is stopped");

			if ((-1 == runIdx) && (-1 == stopIdx)) {
				continue;
			}

			/*
			 * Lines containing "Usage" have to be ignored, otherwise the
			 * status will be wrong.
			 */
			if (-1 != line.indexOf("Usage")) {
				continue;
			}

			// "is running" is coupled with "(pid xxx)", remove it.
			if ((-1 != runIdx) && (-1 != line.indexOf("(pid"))) {
				srvName = line.substring(0, line.indexOf("(pid")).trim();
				status = Boolean.TRUE;
			} else if (-1 != stopIdx) {
				srvName = line.substring(0, stopIdx).trim();
				status = Boolean.FALSE;
			}

			statusMap.put(srvName, status);
		}

		return statusMap;
	}

	/**
	 * Returns the raw text that createStatusMap parses.
	 */
	public String getServiceStatus() {
		String[] allServiceCmd = new String[] { "/bin/sh", "-c", "service --status-all" };
		String strServices = CommandShell.execute(allServiceCmd);
		return strServices;
	}
}
