/*
 * Same state contract as the main parser's ILineState, but tied to MemDIMMConfigParser instead.
 */
package com.velvera.ssm.tmhealth.parser.memdimmini;

public interface ILineState {
    void handle(String aLine);
    ILineState getNextState(String aLine);
    ILineState init(MemDIMMConfigParser aParser);
    MemDIMMConfigParser getParser();
}
