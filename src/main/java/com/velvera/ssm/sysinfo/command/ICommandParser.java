/*
 * Contract for turning one command's output into String[][] records, along with the command text
 * and a description.
 */
package com.velvera.ssm.sysinfo.command;

/**
 * An element reader that parses the output of one command into records.
 */
public interface ICommandParser {
    String[][] execute(String aContent);

    String getCommand();

    String getDescription();
}
