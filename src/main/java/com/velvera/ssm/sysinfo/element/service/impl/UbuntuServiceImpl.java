/*
 * Lists services by taking the fourth whitespace-separated field of each "service --status-all"
 * line as a name. For each name, it emits the init script path and status output between "start:"
 * and "end" lines. The status map is always empty and getServiceStatus returns null, so
 * LinuxServiceInfo derives every status from keyword matching.
 */
package com.velvera.ssm.sysinfo.element.service.impl;

import com.velvera.ssm.sysinfo.element.service.IServiceConsole;
import com.velvera.ssm.sysinfo.util.CommandShell;

import java.util.HashMap;
import java.util.Map;

public class UbuntuServiceImpl implements IServiceConsole {

	@Override
	public String getAllServices() {
		String cmd = "for sname in $(service --status-all 2>&1 | awk '{print $4}'); do echo 'start:' $sname; if [ -f /etc/init.d/$sname ] ; then ls /etc/init.d/$sname; else ls /etc/rc.d/$sname ; fi && LANG=C service $sname status ; echo 'end' ;done";

		String[] chkCfgCmd = new String[] { "/bin/sh", "-c", cmd };
		String strServices = CommandShell.execute(chkCfgCmd);

		return strServices;
	}

	@Override
	public Map<String, Boolean> createStatusMap(String aContent) {
		Map<String, Boolean> statusMap = new HashMap<String, Boolean>();
		return statusMap;
	}

	public String getServiceStatus() {
		return null;
	}
}
