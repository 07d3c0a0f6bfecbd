/*
 * Runs lspci through /bin/sh, keeps only lines that mention Ethernet in any letter case, and turns
 * the text into a map from PCI slot to device description through NetworkAdpaterSlotCmdUtil.
 * Arguments are ignored, and add and remove always throw.
 */
package com.velvera.ssm.sysinfo.command.impl;

import com.velvera.ssm.exception.UnhandledException;
import com.velvera.ssm.sysinfo.command.ICommand;
import com.velvera.ssm.sysinfo.command.IParseStrategy;
import com.velvera.ssm.sysinfo.util.CommandShell;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class NetworkAdapterSlotCmd implements ICommand {
    /**
     * A slf4j logger.
     */
    private static Logger logger =
        LoggerFactory.getLogger(NetworkAdapterSlotCmd.class);

    @Override
    public void setArgument(String... aArgs) {
        // no use
    }

    @Override
    public String getCommand() {
        return "lspci | grep -i Ethernet";
    }

    @Override
    public String execute() {
        // The command contains a pipe, so it goes to sh -c as one string rather than as separate
        // arguments.
        String[] snCmd = {"/bin/sh", "-c", getCommand()};
        return CommandShell.execute(snCmd);
    }

    @Override
    public Object parse(String aContent) {
        logger.debug("cmd = {}", getCommand());
        logger.debug("content = {}",  aContent);

        return NetworkAdpaterSlotCmdUtil.extractDataMap(aContent);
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
        // Only a null strategy is accepted. It falls back to the single-argument parse, and any
        // other strategy throws.
        if (null == aStrategy) {
            return parse(aContent);
        }
        throw new UnhandledException("Not supported.");
    }

}
