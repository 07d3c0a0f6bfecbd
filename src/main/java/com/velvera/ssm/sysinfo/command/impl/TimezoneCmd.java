/*
 * Reports the system time zone name from a shell pipeline. getCommand has CommandShell build a
 * conditional statement from two file paths, each paired with a pipeline that reads that file,
 * plus a fallback based on the /etc/localtime listing. execute runs the statement under sh -c, and
 * parse trims the output.
 */
package com.velvera.ssm.sysinfo.command.impl;

import com.velvera.ssm.exception.UnhandledException;
import com.velvera.ssm.sysinfo.command.ICommand;
import com.velvera.ssm.sysinfo.command.IParseStrategy;
import com.velvera.ssm.sysinfo.util.CommandShell;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class TimezoneCmd implements ICommand {
    /**
     * A slf4j logger.
     */
    private static Logger logger =
        LoggerFactory.getLogger(TimezoneCmd.class);

    @Override
    public void setArgument(String... aArgs) {
        // no use
    }


    @Override
    public String getCommand() {
        final String condition = "/etc/sysconfig/clock";
        // The Java escapes give cut -d\" -f2 in the shell. The first quoted value is taken, then
        // the part after its first slash: ZONE="Europe/Paris" gives Europe/Paris, then Paris. grep
        // -m 1 keeps only the first zone= line, in any letter case.
        final String thenStmt = "LANG=C cat /etc/sysconfig/clock | "
                + "grep -i zone= -m 1 | cut -d\\\" -f2 "
                + "| cut -d/ -f2";
        final String elseifCondition = "/etc/timezone";
        final String elseifThenStmt = "LANG=C cat /etc/timezone | "
                + "cut -d\\\" -f2 "
                + "| cut -d/ -f2";
        // awk splits the ls -al line on slashes and prints fields 8 and 9 with nothing between
        // them.
        final String elseStmt = "ls -al /etc/localtime "
                + "| awk -F/ '{print $8 $9}'";

        return CommandShell.getIfFileEmptyElseifThenElseStmt(condition,
                thenStmt, elseifCondition, elseifThenStmt, elseStmt);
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
    public String execute() {
        String[] snCmd = {"/bin/sh", "-c", getCommand() };
        return CommandShell.execute(snCmd);
    }

    @Override
    public Object parse(String aContent) {
        logger.debug("cmd = {}", getCommand());
        logger.debug("content = {}",  aContent);
        // Null output stays null. Otherwise only surrounding whitespace, such as a trailing
        // newline, is removed.
        if (null == aContent) {
            return null;
        }

        return aContent.trim();
    }

    @Override
    public Object parse(String aContent, IParseStrategy aStrategy) {
        if (null == aStrategy) {
            return parse(aContent);
        }
        throw new UnhandledException("Not supported.");
    }
}
