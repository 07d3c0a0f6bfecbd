/*
 * Contract for a shell command that runs and then turns its raw output into a result, either
 * itself or through a replaceable IParseStrategy.
 */
package com.velvera.ssm.sysinfo.command;

/**
 * A shell command together with the parser of its output. Composite commands hold child
 * commands.
 */
public interface ICommand {
    void setArgument(String... aArgs);

    String getCommand();

    String execute();

    Object parse(String aContent);

    Object parse(String aContent, IParseStrategy aStrategy);

    boolean add(ICommand aCommand);

    boolean remove(ICommand aCommand);
}
