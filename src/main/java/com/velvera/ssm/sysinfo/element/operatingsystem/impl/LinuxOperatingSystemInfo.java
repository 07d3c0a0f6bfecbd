/*
 * Builds a single Linux operating system record from command output and the logical memory
 * element. getRecords reads the caption through CatEtcIssueCmd, then calls parseCompoundQuery,
 * which runs the process count, login user count and kernel version commands as one composite and
 * stores their results in fields. It then places these values, together with memory figures, into
 * a fixed 20-value row. Cells with no Linux source are empty strings.
 */
package com.velvera.ssm.sysinfo.element.operatingsystem.impl;

import com.velvera.ssm.sysinfo.cli.SysInfoNameEnum;
import com.velvera.ssm.sysinfo.command.ICommand;
import com.velvera.ssm.sysinfo.command.impl.CatEtcIssueCmd;
import com.velvera.ssm.sysinfo.command.impl.CompositeCommand;
import com.velvera.ssm.sysinfo.command.impl.KernelVersionCmd;
import com.velvera.ssm.sysinfo.command.impl.LoginUserCountCmd;
import com.velvera.ssm.sysinfo.command.impl.ProcessCountCmd;
import com.velvera.ssm.sysinfo.core.IElement;
import com.velvera.ssm.sysinfo.core.OSPlatform;
import com.velvera.ssm.sysinfo.element.logicalmemory.impl.LogicalMemory;

import java.util.LinkedList;
import java.util.List;
import java.util.Locale;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class LinuxOperatingSystemInfo extends AbstractOperatingSystemInfo {
	private Logger logger = LoggerFactory.getLogger(LinuxOperatingSystemInfo.class);
	private String mLoginUserCount = null;
	private String mProcessCount = null;
	private String mKernelVersion = null;


	@Override
	public String[][] getRecords() {
		List<String[]> result = new LinkedList<String[]>();
		String[] values = null;

		LogicalMemory lm = getLogicalMemory();

		String caption = getOSCaption();
		// Must run before the values array is built, since it sets mKernelVersion, mProcessCount
		// and mLoginUserCount, which are read there.
		parseCompoundQuery();

		// The caption fills both the first and second cells; memory cells fall back to "" when no
		// LogicalMemory element is available.
		values = new String[] {
				caption,
				caption,
				fVal(mKernelVersion),
				"",
				"",
				getManufacturer(caption),
				"",
				"",
				"",
				"",
				"",
				fVal(null != lm ? lm.getAvailablePhysicalMemory() : ""),
				"",
				fVal(null != lm ? lm.getAvailableVirtualMemory() : ""),
				"",
				fVal(mProcessCount),
				fVal(mLoginUserCount),
				fVal(null != lm ? lm.getTotalPageFileSpace() : ""),
				fVal(null != lm ? lm.getTotalVirtualMemory() : ""),
				fVal(null != lm ? lm.getTotalPhysicalMemory() : "")
		};

		combineResult(result, values);
		logger.debug("{} operating system found.", result.size());
		return returnResult(result);
	}

	@SuppressWarnings("unchecked")
	@Override
	protected void parseCompoundQuery() {
		ICommand processCountCmd = new ProcessCountCmd();
		ICommand loginUserCountCmd = new LoginUserCountCmd();
		ICommand kernelVersionCmd = new KernelVersionCmd();

		ICommand compound = new CompositeCommand();
		compound.add(processCountCmd);
		compound.add(loginUserCountCmd);
		compound.add(kernelVersionCmd);
		// Results are read by the position at which each command was added, so reordering the add
		// calls means reordering these reads too.
		List<Object> objs = (List<Object>)compound.parse(compound.execute());
		mProcessCount = (String) objs.get(0);
		mLoginUserCount = (String) objs.get(1);
		mKernelVersion = (String) objs.get(2);
	}

	protected String getOSCaption() {
		ICommand captionCmd = new CatEtcIssueCmd();
		return (String)captionCmd.parse(captionCmd.execute());
	}

	private String getManufacturer(String aOSCaption) {
		String manufacturer = "";
		// Upper-casing with Locale.ENGLISH makes matching case-insensitive whatever the default
		// locale, e.g. "Red Hat Enterprise Linux Server" contains "RED HAT" and maps to "Red Hat".
		// The first match in order wins, and an unrecognized caption gives an empty string.
		String osCaption = aOSCaption.toUpperCase(Locale.ENGLISH);
		if (osCaption.indexOf("RED HAT") != -1) {
			manufacturer = "Red Hat";
		} else if (osCaption.indexOf("SUSE") != -1) {
			manufacturer = "SuSE";
		} else if (osCaption.indexOf("FEDORA") != -1) {
			manufacturer = "Fedora";
		} else if (osCaption.indexOf("CENTOS") != -1) {
			manufacturer = "CentOS";
		}
		return manufacturer;
	}

	private LogicalMemory getLogicalMemory() {
		// Takes the first logicalmemory element from the default factory; a null here makes
		// getRecords leave every memory cell empty.
		IElement element = OSPlatform.getDefaultSysInfoFactory().getObject(SysInfoNameEnum.logicalmemory).getFirst();
		if(null == element) {
            return null;
        }
		LogicalMemory vc = (LogicalMemory) element;
		return vc;
	}
}
