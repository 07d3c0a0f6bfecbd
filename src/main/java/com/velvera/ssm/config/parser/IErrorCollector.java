/*
 * Receives errors from the parser and its states, either as built objects or as a message, a level
 * and an optional line and file path. It reports them back as a list, a count or text.
 */
package com.velvera.ssm.config.parser;

import java.util.List;

/**
 * Collects the errors met while reading and binding the configuration.
 */
public interface IErrorCollector {

	public void addError(ConfigParseError aError);

	public void addError(String aMessage, ConfigParseError.ErrorLevel aLevel);

	public void addError(String aMessage, int aLineNum, String aFilePath, ConfigParseError.ErrorLevel aLevel);

	public List<ConfigParseError> getErrorList();

	public int size();

	public String print();
}
