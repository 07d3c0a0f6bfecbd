/*
 * Contract for a parser that takes arguments through setArgument and turns command output into a
 * result.
 */
package com.velvera.ssm.sysinfo.command;

/**
 * A replaceable parser of a command's output.
 */
public interface IParseStrategy {
    void setArgument(String... aArgs);

    Object parse(String aContent);
}
