/*
 * Lists disk devices by running udisks --enumerate and mapping each reported object path to a /dev
 * path. parse takes the last path segment of each line and folds a partition into its disk when
 * the disk is also listed. It returns distinct /dev paths in first-seen order.
 */
package com.velvera.ssm.sysinfo.command.impl;

import com.velvera.ssm.exception.UnhandledException;
import com.velvera.ssm.sysinfo.command.ICommand;
import com.velvera.ssm.sysinfo.command.IParseStrategy;
import com.velvera.ssm.sysinfo.util.CommandShell;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Get installed disk devices via udisks --enumerate command.
 *
 * Outputs look like the following:
 *
 *   /org/freedesktop/UDisks2/block_devices/sda
 */
public class UdiskEnumCmd implements ICommand {
    /**
     * A slf4j logger.
     */
    private static Logger logger =
        LoggerFactory.getLogger(UdiskEnumCmd.class);

    @Override
    public String getCommand() {
        return "udisks --enumerate";
    }

    @Override
    public String execute() {
        String result = null;
        // Any exception is printed and swallowed, so the caller gets null, and parse turns null
        // into an empty list.
        try {
            String[] altCmd = {"/bin/sh", "-c", getCommand()};
            result = CommandShell.executeIgnoreWarn(altCmd);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    @Override
    public Object parse(String aContent) {
        logger.debug("cmd = {}", getCommand());
        logger.debug("content = {}",  aContent);

        List<String> disks = new LinkedList<String>();

        // Null output, blank output, or output reporting that udisks is not installed or not found
        // all give an empty list instead of failing.
        if (null == aContent) {
            return disks;
        }
        if ((null != aContent)
             && (0 == aContent.trim().length())) {
            return disks;
        }


        if (-1 != aContent.indexOf("is currently not installed.")) {
            return disks;
        }
        if (-1 != aContent.indexOf("command not found")) {
            return disks;
        }
        String [] lines = aContent.split("[\n]");
        List<String> allList = new ArrayList<String>();
        List<String> names = new ArrayList<String>();
        Pattern p = null;
        String device = null;

        for (String line : lines) {
            // Each name keeps its leading slash, as in "/sda1", so "/dev" + name forms a full
            // path. A line with no slash makes substring(-1) throw.
            names.add(line.substring(line.lastIndexOf("/")).trim());
        }

        // Splits a trailing partition number ("1", or "p1" after a digit) from the name. A
        // partition line reduces to its disk when that disk is also listed.
        p = Pattern.compile("^(.*?)(?:(?<=\\d)p)?\\d+$");

        for (String name : names) {
            Matcher m = p.matcher(name);

            // Example: "/org/freedesktop/UDisks/devices/sda1" gives "/sda1", then "/dev/sda";
            // "/nvme0n1p1" gives "/dev/nvme0n1".
            device = "/dev" + name;
            // The contains check keeps whole-disk names intact: "/nvme0n1" matches with prefix
            // "/nvme0n", which is not listed, so it stays "/dev/nvme0n1". "/sda" has no trailing
            // digit and never matches.
            if (m.find() && names.contains(m.group(1))) {
                device = "/dev" + m.group(1);
            }

            // Partitions of one disk reduce to the same path, which is kept once.
            if (!allList.contains(device)) {
                allList.add(device);
            }
        }

        return allList;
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
    public void setArgument(String... aArgs) {
        // no use
    }

    @Override
    public Object parse(String aContent, IParseStrategy aStrategy) {
        if (null == aStrategy) {
            return parse(aContent);
        }
        throw new UnhandledException("Not supported.");
    }
}
