package com.velvera.ssm.sysinfo.command.impl;

import com.velvera.ssm.sysinfo.command.ICommand;

/**
 * ";" runs every child whatever its exit status, so each still gets to print its line. The strip
 * length is 2 here: "a ; b ;" becomes "a ; b".
 */
public class CompositeCommandWithColon extends CompositeCommand {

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
        if (0 != commandString.length()) {
            commandString = commandString.substring(0, commandString.length() - 2).trim(); // Spillter string is ";", remove it in the end of command string. Substract 2 means subtract space and ; for subtracting.
        }
        return commandString;
    }

    @Override
    public String getSpillterString() {
        return ";";
    }
}
