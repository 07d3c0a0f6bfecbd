/*
 * A parser state: init binds it to a parser, getNextState chooses the following state, and handle
 * processes the line.
 */
package com.velvera.ssm.config.parser;

/**
 * One state of the configuration parser: getNextState picks the state for a line, which then
 * handles it.
 */
public interface ILineState {

	public ILineState init(ConfigParser aParser);

	public ILineState getNextState(String aLine);

	public void handle(String aLine);
}
