/*
 * Collects the lines between "define TYPE {" and "}" into the parser's definition list. On "}" it
 * builds the config from the definition provider's prototype for TYPE and adds it to the context.
 * While a type is open every line stays in this state, so include or macro lines inside a
 * definition are collected as properties.
 */
package com.velvera.ssm.config.parser;

import com.velvera.ssm.common.StringUtil;
import com.velvera.ssm.config.IRootConfig;

import java.util.regex.Matcher;

/**
 * Handles "define TYPE {", the "key value" lines of the definition and its closing "}".
 */
public class ObjectDefineState extends AbstractLineState {

	public ObjectDefineState(ConfigParser aParser) {
		super(aParser);
	}

	@Override
	public ILineState getNextState(String aLine) {
		// inside a definition every line belongs to it until "}"
		if (null != getParser().getObjectType()) {
			return this;
		}
		return super.getNextState(aLine);
	}

	@Override
	public void handle(String aLine) {
		ConfigParser parser = getParser();
		Matcher m = ConfigParser.DEFINE_PATTERN.matcher(aLine);
		if (null == parser.getObjectType()) {
			// Called for its side effect of filling the groups. With no type open, this state is
			// only reached on a line that matches.
			m.matches();
			parser.setObjectType(m.group(1));
			parser.setDefineLineNumber(parser.getLineNum());
			parser.getObjectDefinition().clear();
			return;
		}
		// A second "define" before "}" reports the first definition as unclosed and drops its
		// lines. Handling the line again then starts the new definition.
		if (m.matches()) {
			parser.getErrorCollector().addError("Definition of '" + parser.getObjectType() + "' is not closed by '}'",
					parser.getDefineLineNumber(), parser.getFilePath(), ConfigParseError.ErrorLevel.ERROR);
			parser.setObjectType(null);
			handle(aLine);
			return;
		}
		if (StringUtil.isComment(aLine)) {
			return;
		}
		String line = aLine;
		// Lets "port 8080}" add "port 8080" and close the definition; a lone "}" adds nothing.
		boolean closed = line.endsWith("}");
		if (closed) {
			line = line.substring(0, line.length() - 1).trim();
		}
		if (!line.isEmpty()) {
			parser.getObjectDefinition().add(line);
		}
		if (closed) {
			addObject();
		}
	}

	private void addObject() {
		ConfigParser parser = getParser();
		IRootConfig prototype = parser.getDefinitionProvider().getPrototype(parser.getObjectType());
		// An unknown type is reported as an error and no config is made, but the state is still
		// reset below.
		if (null == prototype) {
			parser.getErrorCollector().addError("Unknown object type '" + parser.getObjectType() + "'",
					parser.getDefineLineNumber(), parser.getFilePath(), ConfigParseError.ErrorLevel.ERROR);
		} else {
			// The config gets the define line as its line number, not the closing line.
			IRootConfig config = prototype.newInstance(parser.getObjectDefinition().toArray(new String[0]));
			parser.addFilePathRefMap(config);
			parser.addLineNumRefMap(config, parser.getDefineLineNumber());
			parser.getConfigContext().addConfig(config);
		}
		parser.setObjectType(null);
		parser.getObjectDefinition().clear();
	}
}
