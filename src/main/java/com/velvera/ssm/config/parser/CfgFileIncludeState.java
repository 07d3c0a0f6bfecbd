/*
 * Handles a line that starts with the include key. StringUtil.getIncludedFilePath builds the path
 * from the text after the key and the current file's path, and that path must name an existing
 * file. The file is then read as UTF-8 by a child ConfigParser. The child shares this parser's
 * context, definition provider and error collector, so its configs and errors land in the same
 * place, but its line numbers restart.
 */
package com.velvera.ssm.config.parser;

import com.velvera.ssm.common.StringUtil;
import com.velvera.ssm.config.server.IDirectiveConfig;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;

/**
 * Handles "cfg_file=PATH": the file is parsed into the same context.
 */
public class CfgFileIncludeState extends AbstractLineState {

	public static final String INCLUDE_FILE_KEY = "cfg_file=";

	public CfgFileIncludeState(ConfigParser aParser) {
		super(aParser);
	}

	@Override
	public void handle(String aLine) {
		// Guards against a line routed here that does not start with the key.
		if (aLine.indexOf(INCLUDE_FILE_KEY) != 0) {
			return;
		}
		ConfigParser parser = getParser();
		String path = StringUtil.getIncludedFilePath(aLine.substring(INCLUDE_FILE_KEY.length()), parser.getFilePath());
		File file = new File(path);
		// A missing path or a directory is CRITICAL, and nothing is recorded or parsed for it.
		if (!file.isFile()) {
			ConfigParseError error = new ConfigParseError(parser.getLineNum(),
					"The value of cfg_file= is not a file: '" + path + "' ");
			error.setFilePath(parser.getFilePath());
			error.setLevel(ConfigParseError.ErrorLevel.CRITICAL);
			parser.getErrorCollector().addError(error);
			return;
		}
		if (parser.getDefineLineNumber() >= 0) {
			// The directive config gets this file's path and the current define line number. The
			// parser sets that number on every line it reads outside a definition.
			IDirectiveConfig directiveCfg = ParserUtil.addDirectiveConfig(INCLUDE_FILE_KEY,
					StringUtil.getSecond(aLine, "="), parser);
			parser.addFilePathRefMap(directiveCfg);
			parser.addLineNumRefMap(directiveCfg, parser.getDefineLineNumber());
		}
		parseFile(file);
	}

	/**
	 * Parses a whole file into the context with a parser of its own.
	 */
	protected void parseFile(File aFile) {
		ConfigParser parser = getParser();
		try (BufferedReader reader = new BufferedReader(
				new InputStreamReader(new FileInputStream(aFile), StandardCharsets.UTF_8))) {
			// The file is listed in the context before parsing, even if reading it fails
			// afterwards.
			parser.getConfigContext().addFile(aFile.getAbsolutePath());
			ConfigParser child = new ConfigParser(reader, aFile.getAbsolutePath(), parser.getConfigContext(),
					parser.getDefinitionProvider(), parser.getErrorCollector());
			child.parse();
		} catch (IOException e) {
			// Read errors are reported against the including line and file, not the included one.
			parser.getErrorCollector().addError("Cannot read '" + aFile.getPath() + "' : " + e.getMessage(),
					parser.getLineNum(), parser.getFilePath(), ConfigParseError.ErrorLevel.CRITICAL);
		}
	}
}
