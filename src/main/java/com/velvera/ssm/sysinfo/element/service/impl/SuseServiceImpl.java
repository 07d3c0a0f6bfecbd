/*
 * Reuses RhelServiceImpl for the service listing and the status text, and only parses the status
 * lines differently: each service named in a "Checking for service" line maps to true when the
 * line says running and false when it says unused.
 */
package com.velvera.ssm.sysinfo.element.service.impl;

import com.velvera.ssm.sysinfo.element.service.IServiceConsole;

import java.util.HashMap;
import java.util.Map;
import java.util.StringTokenizer;

public class SuseServiceImpl implements IServiceConsole {

	@Override
	public String getAllServices() {
		return (new RhelServiceImpl()).getAllServices();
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
		int headIdx = -1;
		int constant = "Checking for service".length();

		while (st.hasMoreTokens()) {
			line = st.nextToken();
			// It may get messages such as below
			// ... running
			// remove all ".." strings.
			line = line.replace("..", "");

			runIdx = line.indexOf("running");
			stopIdx = line.indexOf("unused");
			headIdx = line.indexOf("Checking for service");

			// A line needs both a state word and the header, and the text before the state word
			// must split into exactly four space-separated words. For example, "Checking for
			// service sshd: ..running" becomes "Checking for service sshd: running", is cut to
			// "Checking for service sshd:", has four words, and maps "sshd" to true.
			if ((-1 == runIdx) && (-1 == stopIdx)) {
				continue;
			}

			if (-1 == headIdx) {
				continue;
			}

			if (-1 != runIdx) {
				line = line.substring(0, runIdx).trim();
				if (4 != line.split(" ").length) {
					continue;
				}
				srvName = line.substring(headIdx + constant).replace(":", "").trim();
				status = Boolean.TRUE;
			} else if (-1 != stopIdx) {
				line = line.substring(0, stopIdx).trim();
				if (4 != line.split(" ").length) {
					continue;
				}
				srvName = line.substring(headIdx + constant).replace(":", "").trim();
				status = Boolean.FALSE;
			}

			statusMap.put(srvName, status);
		}

		return statusMap;
	}

	public String getServiceStatus() {
		return (new RhelServiceImpl()).getServiceStatus();
	}
}
