/*
 * Reports the host's DNS domain through hostname -d, printing unknown when the lookup fails, times
 * out or returns nothing; parse hands the output back unchanged.
 */
package com.velvera.ssm.sysinfo.command.impl;

import com.velvera.ssm.exception.UnhandledException;
import com.velvera.ssm.sysinfo.command.ICommand;
import com.velvera.ssm.sysinfo.command.IParseStrategy;
import com.velvera.ssm.sysinfo.util.CommandShell;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DomainCmd implements ICommand {

    private static Logger logger = LoggerFactory.getLogger(DomainCmd.class);

    @Override
    public void setArgument(String... aArgs) {
        // Does nothing.
    }

    @Override
    public String getCommand() {
        // The first test merges stderr into the pipe, so resolver errors containing "lookup
        // failure" or "not known" select unknown. Both tests are capped at two seconds each, and
        // the printed value comes from a further hostname -d call.
        return "if [ -n \"$( timeout 2 hostname -d 2>&1 | grep -e \"lookup failure\" -e \"not known\")\" ]; "
                    + "then echo unknown ; "
                    + "elif [ -n \"$(timeout 2 hostname -d)\" ]; "
                    + "then echo $(hostname -d); "
                    + "else echo unknown; fi";
    }

    @Override
    public String execute() {
        String[] snCmd = { "/bin/sh", "-c", getCommand() };
        return CommandShell.execute(snCmd);
    }

    @Override
    public String parse(String aContent) {
        logger.debug("cmd = {}", getCommand());
        logger.debug("content = {}", aContent);

        // Returns the output as given, without trimming; the String return type also serves the
        // two-argument parse.
        return aContent;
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
            return this.parse(aContent);
        } else {
            throw new UnhandledException("Not supported.");
        }
    }
}
