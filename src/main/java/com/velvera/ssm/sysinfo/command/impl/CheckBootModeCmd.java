/*
 * Reports whether the host booted through UEFI, judged by whether /sys/firmware/efi exists, and
 * wraps the shell's answer in parentheses.
 */
package com.velvera.ssm.sysinfo.command.impl;

import com.velvera.ssm.exception.UnhandledException;
import com.velvera.ssm.sysinfo.command.ICommand;
import com.velvera.ssm.sysinfo.command.IParseStrategy;
import com.velvera.ssm.sysinfo.util.CommandShell;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class CheckBootModeCmd implements ICommand {
    private static Logger logger = LoggerFactory.getLogger(CheckBootModeCmd.class);

    @Override
    public void setArgument(String ... aArgs) {
        // Does nothing.
    }

    @Override
    public boolean add(ICommand aCommand) {
        throw new UnhandledException("Not supported.");
    }

    @Override
    public boolean remove(ICommand aCommand) {
        throw new UnhandledException("Not supported.");
    }

    @Override
    public String getCommand() {
        // Prints one of two phrases: the first when the directory test passes, the fallback
        // otherwise.
        return "[ -d /sys/firmware/efi ] && echo UEFI boot || echo Legacy BIOS boot";
    }

    @Override
    public String execute() {
        String[] snCmd = { "/bin/sh", "-c", getCommand() };
        return CommandShell.execute(snCmd);
    }

    @Override
    public Object parse(String aContent) {
        logger.debug("cmd = {}", getCommand());
        logger.debug("content = {}", aContent);
        // Adds a leading space and parentheses, so "UEFI boot" becomes " (UEFI boot)". The content
        // is used as given, without trimming, and null becomes the text null.
        return " (" + aContent +")";
    }

    @Override
    public Object parse(String aContent, IParseStrategy aStrategy) {
        if (null == aStrategy) {
            return this.parse(aContent);
        } else {
            throw new UnhandledException("Not supported.");
        }
    }

}
