/*
 * Keeps every reported error in order, under this object's lock. The convenience overloads build a
 * ConfigParseError and pass it to the synchronized addError, so all writes take the same lock.
 */
package com.velvera.ssm.config.parser;

import java.util.ArrayList;
import java.util.List;

public class ErrorCollector implements IErrorCollector {

	private final List<ConfigParseError> mErrors = new ArrayList<ConfigParseError>();

	@Override
	public synchronized void addError(ConfigParseError aError) {
		mErrors.add(aError);
	}

	@Override
	public void addError(String aMessage, ConfigParseError.ErrorLevel aLevel) {
		ConfigParseError error = new ConfigParseError(aMessage);
		error.setLevel(aLevel);
		addError(error);
	}

	@Override
	public void addError(String aMessage, int aLineNum, String aFilePath, ConfigParseError.ErrorLevel aLevel) {
		ConfigParseError error = new ConfigParseError(aLineNum, aMessage);
		error.setFilePath(aFilePath);
		error.setLevel(aLevel);
		addError(error);
	}

	@Override
	public synchronized List<ConfigParseError> getErrorList() {
		// Returns a copy, so callers can iterate over it while parsing still adds errors.
		return new ArrayList<ConfigParseError>(mErrors);
	}

	@Override
	public synchronized int size() {
		return mErrors.size();
	}

	@Override
	public synchronized String print() {
		StringBuilder sb = new StringBuilder();
		for (ConfigParseError error : mErrors) {
			// Each error is preceded by a line separator, so non-empty output starts with one and
			// an empty collector gives "".
			sb.append(System.lineSeparator()).append(error);
		}
		return sb.toString();
	}
}
