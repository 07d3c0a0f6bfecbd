/*
 * Groups child commands into one shell line joined by "&&", runs it once, and gives each output
 * line back to the child at the same position. add and remove edit the ordered list that both
 * getCommand and parse walk. The order in which children are added therefore fixes both the shell
 * order and which line each child parses. Because "&&" stops at the first failing child, later
 * children print nothing and parse sees too few lines.
 */
package com.velvera.ssm.sysinfo.command.impl;

import com.velvera.ssm.exception.UnhandledException;
import com.velvera.ssm.sysinfo.command.ICommand;
import com.velvera.ssm.sysinfo.command.IParseStrategy;
import com.velvera.ssm.sysinfo.util.CommandShell;

import java.util.Arrays;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class CompositeCommand implements ICommand {

    private static Logger logger = LoggerFactory.getLogger(CompositeCommand.class);

    /**
     * Keeps insertion order and allows the same command twice.
     */
    protected List<ICommand> mCommands = new LinkedList<>();
    protected String[] mArgs = new String[0]; // arguments for command
    /**
     * getCommand's fixed cut of three characters fits only this two-character value plus its
     * space.
     */
    protected String SPILLTER = "&&";

    @Override
    public void setArgument(String ... aArgs) {
        // Does nothing.
    }

    @Override
    public String getCommand() {
        StringBuilder sb = new StringBuilder();
        for (ICommand command : mCommands) {
            sb.append(command.getCommand());
            sb.append(" ");
            sb.append(getSpillterString());
            sb.append(" ");
        }

        String commandString = sb.toString().trim();
        if (0 != commandString.length()){
            // For children a and b, the builder holds "a && b && ", which trims to "a && b &&",
            // and dropping three characters leaves "a && b".
            commandString = commandString.substring(0, commandString.length() - 3).trim(); // Spillter string is "&&", remove it in the end of command string. Subtract 3 means subtract space, & and & for subtract.
        }
        return commandString;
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

        if (null == aContent) {
            return null;
        }
        List<Object> objs = new LinkedList<>();

        // String.split drops trailing empty strings, so "x\ny\n" gives two lines, while a blank
        // line in the middle still counts.
        String[] lines = aContent.split("[\n]"); // must use '[' + ']' to avoid regex escape
        // Any mismatch, such as one child printing two lines, makes the whole result null rather
        // than a partial list.
        if (lines.length != mCommands.size()) {
            logger.warn("Inconsistent count of commands and results.");
            return null;
        }

        // Each command parses the result line at the same position.
        Iterator<ICommand> cmds = mCommands.iterator();
        Iterator<String> tokens = Arrays.asList(lines).iterator();

        // The counts are already equal, so both iterators end together. For lines "x" and "y" the
        // result is [first.parse("x"), second.parse("y")].
        while (cmds.hasNext() && tokens.hasNext()) {
            ICommand cmd = cmds.next();
            Object obj = cmd.parse(tokens.next());
            objs.add(obj);
        }

        return objs;
    }

    @Override
    public boolean add(ICommand aCommand) {
        return mCommands.add(aCommand);
    }

    @Override
    public boolean remove(ICommand aCommand) {
        return mCommands.remove(aCommand);
    }

    @Override
    public Object parse(String aContent, IParseStrategy aStrategy) {
        if (null == aStrategy) {
            return this.parse(aContent);
        } else {
            throw new UnhandledException("Not supported.");
        }
    }

    public String getSpillterString() {
        return SPILLTER;
    }
}
