/*
 * Counts running processes by running a ps -ef pipeline into wc -l in a shell. parse then
 * subtracts the ps header line and returns the count as a String. Arguments are ignored, and add
 * and remove always throw.
 */
package com.velvera.ssm.sysinfo.command.impl;

import com.velvera.ssm.exception.UnhandledException;
import com.velvera.ssm.sysinfo.command.ICommand;
import com.velvera.ssm.sysinfo.command.IParseStrategy;
import com.velvera.ssm.sysinfo.util.CommandShell;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ProcessCountCmd implements ICommand {
    /**
     * A slf4j logger.
     */
    private static Logger logger =
        LoggerFactory.getLogger(ProcessCountCmd.class);

    @Override
    public void setArgument(String... aArgs) {
        // no use
    }

    @Override
    public String getCommand() {
        // wc -l counts one line per process plus the ps header.
        return "ps -ef | cut -d: -f1 | wc -l";
    }

    @Override
    public String execute() {
        String[] snCmd = {"/bin/sh", "-c", getCommand() };
        return CommandShell.execute(snCmd);
    }

    @Override
    public String parse(String aContent) {
        logger.debug("cmd = {}", getCommand());
        logger.debug("content = {}",  aContent);
        // Null output is reported as "0".
        if (null == aContent) {
            return "0";
        }

        Integer i = 0; // ps count

        // remove ps title line.
        try {
            // parseInt accepts digits only. Output "143" gives 142. Text with surrounding
            // whitespace or a newline throws; the catch swallows the error, and "0" is returned
            // because i is still 0.
            i = Integer.parseInt(aContent);
            i--;

        } catch (Exception e) {
            // If error, ignore it.
        }

        return i.toString();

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
    public Object parse(String aContent, IParseStrategy aStrategy) {
        // A null strategy falls back to parse(String); any other strategy throws.
        if (null == aStrategy) {
            return parse(aContent);
        }
        throw new UnhandledException("Not supported.");
    }
}
