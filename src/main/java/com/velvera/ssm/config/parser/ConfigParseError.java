/*
 * One parse problem, with a message, a level, an optional file path and a line number. The line
 * defaults to -1 and the level to ERROR until they are set.
 */
package com.velvera.ssm.config.parser;

import java.io.Serializable;

/**
 * One problem found while reading a configuration file.
 */
public class ConfigParseError implements Serializable {
	private static final long serialVersionUID = 1L;

	public enum ErrorLevel {
		WARNING, ERROR, CRITICAL
	}

	private int mLineNum = -1;
	private String mMessage;
	private String mFilePath = null;
	private ErrorLevel mLevel = ErrorLevel.ERROR;

	public ConfigParseError(String aMessage) {
		mMessage = aMessage;
	}

	public ConfigParseError(int aLineNum, String aMessage) {
		mLineNum = aLineNum;
		mMessage = aMessage;
	}

	public int getLineNum() {
		return mLineNum;
	}

	public String getMessage() {
		return mMessage;
	}

	public String getFilePath() {
		return mFilePath;
	}

	public void setFilePath(String aFilePath) {
		mFilePath = aFilePath;
	}

	public ErrorLevel getLevel() {
		return mLevel;
	}

	public void setLevel(ErrorLevel aLevel) {
		mLevel = aLevel;
	}

	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder("[").append(mLevel).append("] ");
		if (null != mFilePath) {
			sb.append(mFilePath);
			// A line of 0 or -1 is omitted, but the path is still shown.
			if (mLineNum > 0) {
				sb.append(" line ").append(mLineNum);
			}
			sb.append(": ");
		}
		return sb.append(mMessage).toString();
	}
}
