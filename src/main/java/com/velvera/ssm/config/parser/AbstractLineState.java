/*
 * Routes each line outside a definition to one of the parser's shared state instances. The tests
 * run in a fixed order: comment, "define TYPE {", directory include, file include, resource
 * include, then user macro definition. A line matching none of them is reported as an ERROR and
 * handled as a comment, so parsing goes on.
 */
package com.velvera.ssm.config.parser;

import com.velvera.ssm.common.StringUtil;

/**
 * Base of the line states. Outside an object definition a line may open a definition, include a
 * file, folder or resource file, define a user macro, or be a comment.
 */
public abstract class AbstractLineState implements ILineState {

	private ConfigParser mParser;

	public AbstractLineState(ConfigParser aParser) {
		mParser = aParser;
	}

	@Override
	public ILineState init(ConfigParser aParser) {
		// Rebinds the shared state to this parser and returns it, which lets getNextState hand
		// back the instances the parser holds.
		mParser = aParser;
		return this;
	}

	public ConfigParser getParser() {
		return mParser;
	}

	@Override
	public ILineState getNextState(String aLine) {
		ConfigParser parser = getParser();
		if (StringUtil.isComment(aLine)) {
			return parser.COMMENT_STATE.init(parser);
		} else if (ConfigParser.DEFINE_PATTERN.matcher(aLine).matches()) {
			return parser.OBJECT_DEFINE_STATE.init(parser);
		} else if (aLine.indexOf(CfgDirectoryIncludeState.INCLUDE_DIR_KEY) == 0) {
			return parser.CFG_DIR_INCLUDE_STATE.init(parser);
		} else if (aLine.indexOf(CfgFileIncludeState.INCLUDE_FILE_KEY) == 0) {
			return parser.CFG_FILE_INCLUDE_STATE.init(parser);
		} else if (aLine.indexOf(ResourceIncludeState.INCLUDE_RESOURCE_KEY) == 0) {
			return parser.RESOURCE_INCLUDE_STATE.init(parser);
		} else if (StringUtil.isUserDefinedMacroDefinition(aLine)) {
			return parser.RESOURCE_DEFINE_STATE.init(parser);
		}
		parser.getErrorCollector().addError("Unexpected token or statement '" + aLine + "'",
				parser.getLineNum(), parser.getFilePath(), ConfigParseError.ErrorLevel.ERROR);
		return parser.COMMENT_STATE.init(parser);
	}
}
