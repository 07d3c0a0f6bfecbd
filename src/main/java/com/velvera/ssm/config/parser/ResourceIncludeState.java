/*
 * Follows the same flow as a file include, but for the resource key. A missing file is CRITICAL.
 * Otherwise a directive config is always recorded, without a line number. The file is parsed by
 * the inherited parseFile, so its macro lines go through the usual routing.
 */
package com.velvera.ssm.config.parser;

import com.velvera.ssm.common.StringUtil;

import java.io.File;

/**
 * Handles "resource_file=PATH": a file of "$USERn$=value" lines.
 */
public class ResourceIncludeState extends CfgFileIncludeState {

	public static final String INCLUDE_RESOURCE_KEY = "resource_file=";

	public ResourceIncludeState(ConfigParser aParser) {
		super(aParser);
	}

	@Override
	public void handle(String aLine) {
		ConfigParser parser = getParser();
		// Unlike the parent, this makes no prefix check; routing has already matched the key at
		// the start of the line.
		String path = StringUtil.getIncludedFilePath(aLine.substring(INCLUDE_RESOURCE_KEY.length()), parser.getFilePath());
		File file = new File(path);
		if (!file.isFile()) {
			parser.getErrorCollector().addError("The value of resource_file= is not a file: '" + path + "' ",
					parser.getLineNum(), parser.getFilePath(), ConfigParseError.ErrorLevel.CRITICAL);
			return;
		}
		parser.addFilePathRefMap(ParserUtil.addDirectiveConfig(INCLUDE_RESOURCE_KEY, StringUtil.getSecond(aLine, "="), parser));
		parseFile(file);
	}
}
