/*
 * Does nothing with a line; the next line is routed by the inherited getNextState.
 */
package com.velvera.ssm.config.parser;

/**
 * A line with nothing to keep: a comment, or a line already reported as an error.
 */
public class CommentState extends AbstractLineState {

	public CommentState(ConfigParser aParser) {
		super(aParser);
	}

	@Override
	public void handle(String aLine) {
	}
}
