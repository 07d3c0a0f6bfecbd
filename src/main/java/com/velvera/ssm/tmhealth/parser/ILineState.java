/*
 * One state of MBConfigParser: handles a line and returns the state for the next.
 */
package com.velvera.ssm.tmhealth.parser;

public interface ILineState {
    void handle(String aLine);
    ILineState getNextState(String aLine);
    ILineState init(MBConfigParser aParser);
    MBConfigParser getParser();
}
