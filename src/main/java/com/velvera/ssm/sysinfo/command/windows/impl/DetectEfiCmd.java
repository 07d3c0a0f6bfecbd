/*
 * Runs a native detector executable bundled with the application and maps its output to a
 * boot-mode label. execute() asks getCommand() for the executable path, which getDetectEfiPath()
 * resolves on every call, and runs it through "cmd /c". parse() turns the captured text into one
 * of three labels. The only shared state is the static BASE_PATH.
 */
package com.velvera.ssm.sysinfo.command.windows.impl;

import com.sun.jna.Platform;
import com.velvera.ssm.common.StringUtil;
import com.velvera.ssm.common.io.FileFinder;
import com.velvera.ssm.exception.UnhandledException;
import com.velvera.ssm.sysinfo.command.ICommand;
import com.velvera.ssm.sysinfo.command.IParseStrategy;
import com.velvera.ssm.sysinfo.core.SysInfoRuntimeException;
import com.velvera.ssm.sysinfo.util.CommandShell;

import java.io.File;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Execute *.exe to get AP run mode(Legacy or UEFI).<br>
 */
public class DetectEfiCmd implements ICommand {

	private static Logger logger = LoggerFactory.getLogger(DetectEfiCmd.class);
	/**
	 * The parts ".", "libs" and "native" are joined with File.separator, so the lookup is relative
	 * to the process working directory.
	 */
	private static final String BASE_PATH = StringUtil.apendStrings(".", File.separator, "libs", File.separator, "native", File.separator);

	/**
	 * The detector takes no arguments, so this is a deliberate no-op.
	 */
	public void setArgument(String ... aArgs) {

	}

	/**
	 * Child commands are not supported, so add and remove throw UnhandledException instead of
	 * returning false.
	 */
	public boolean add(ICommand aCommand) {
		throw new UnhandledException("Not supported.");
	}

	public boolean remove(ICommand aCommand) {
		throw new UnhandledException("Not supported.");
	}

	/* (non-Javadoc)
	 * @see com.velvera.ssm.sysinfo.command.ICommand#getCommand()
	 */
	public String getCommand() {

		// The path is resolved again on each call, so this can throw SysInfoRuntimeException.
		// parse() also calls it for logging, so parse fails too when the executable is absent.
		return getDetectEfiPath();
	}

	/* (non-Javadoc)
	 * @see com.velvera.ssm.sysinfo.command.ICommand#execute()
	 */
	public String execute() {

		String[] snCmd = {"cmd", "/c", getCommand()};
		return CommandShell.executeIgnoreWarn(snCmd);
	}

	/* (non-Javadoc)
	 * @see com.velvera.ssm.sysinfo.command.ICommand#parse(java.lang.String)
	 */
	public Object parse(String aContent) {

		logger.debug("cmd = {}", getCommand());
		logger.debug("content = {}", aContent);

		if (null == aContent) {
			return " (Unknown)";
		}

		// The match is exact and case-sensitive: "UEFI" maps to UEFI, while "uefi" or "UEFI\n"
		// maps to Unknown.
		if (aContent.equals("UEFI")) {
			return " (UEFI boot)";
		} else if (aContent.equals("Legacy")){
			return " (Legacy BIOS boot)";
		} else {
			return " (Unknown)";
		}
	}

	/* (non-Javadoc)
	 * @see com.velvera.ssm.sysinfo.command.ICommand#parse(java.lang.String, com.velvera.ssm.sysinfo.command.IParseStrategy)
	 */
	public Object parse(String aContent, IParseStrategy aStrategy) {

		// Only a null strategy is accepted; any real strategy is rejected.
		if (null == aStrategy){
			return parse(aContent);
		}

		throw new UnhandledException("Not supported.");
	}

	private String getDetectEfiPath() {

        FileFinder ff = new FileFinder(BASE_PATH);
        File file = null;

        // JNA's is64Bit reports the running JVM, so a 32-bit JVM picks the x86 binary even on
        // 64-bit Windows.
        if(!Platform.is64Bit()) {
            file = ff.find("DetectEFIx86.exe");
        }
        else {
            file = ff.find("DetectEFIx64.exe");
        }

        // A missing binary is a hard failure rather than a null command string.
        if (null != file) {
            return file.getPath();
        }
        else {
            throw new SysInfoRuntimeException("Cannot find the execution file.");
        }
	}
}
