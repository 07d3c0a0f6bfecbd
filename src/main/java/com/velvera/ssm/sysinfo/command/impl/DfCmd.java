package com.velvera.ssm.sysinfo.command.impl;

import com.velvera.ssm.exception.UnhandledException;
import com.velvera.ssm.sysinfo.command.ICommand;
import com.velvera.ssm.sysinfo.command.IParseStrategy;
import com.velvera.ssm.sysinfo.util.CommandShell;

import java.util.LinkedList;
import java.util.List;

/**
 * "df -T": one flat list of the cells of every file system row (device, type, size, used,
 * available, use percentage without "%", mount point).
 */
public class DfCmd implements ICommand {

    @Override
    public void setArgument(String... aArgs) {
    }

    @Override
    public String getCommand() {
        return "df -TP";
    }

    @Override
    public String execute() {
        String[] snCmd = { "/bin/sh", "-c", "LANG=C " + getCommand() };
        return CommandShell.execute(snCmd);
    }

    @Override
    public Object parse(String aContent) {
        List<String> cells = new LinkedList<>();
        if (null == aContent) {
            return cells;
        }
        String[] lines = aContent.split("\n");
        // the first line is the header
        for (int i = 1; i < lines.length; i++) {
            String[] items = lines[i].trim().split("\\s+", CompositeDfCmd.CMD_RESULT_COUNT);
            if (items.length == CompositeDfCmd.CMD_RESULT_COUNT) {
                items[5] = items[5].replace("%", "");
                for (String item : items) {
                    cells.add(item.trim());
                }
            }
        }
        return cells;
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
        if (null == aStrategy) {
            return parse(aContent);
        } else {
            throw new UnhandledException("Not supported.");
        }
    }
}
