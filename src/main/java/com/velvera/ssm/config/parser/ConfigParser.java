/*
 * Drives the line state machine over one reader. Each non-empty trimmed line goes to the current
 * state's getNextState, and the state returned then handles it. Fields hold the open definition's
 * type, its collected lines and its start line; ObjectDefineState reads and resets them. Included
 * files are parsed by child parsers that share the same context, definition provider and error
 * collector.
 */
package com.velvera.ssm.config.parser;

import com.velvera.ssm.config.IConfigContext;
import com.velvera.ssm.config.IConfigDefinitionProvider;
import com.velvera.ssm.config.IRootConfig;

import java.io.BufferedReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

/**
 * Reads a Nagios-style configuration file line by line into an IConfigContext: "define TYPE {"
 * blocks of "key value" lines closed by "}", "cfg_file=", "cfg_dir=", "resource_file=" and
 * "$USERn$=value" lines, and "#" or ";" comments. Errors go to the error collector.
 */
public class ConfigParser {

	/**
	 * Must match the whole trimmed line: "define host{" matches, but a line with text after the
	 * brace does not.
	 */
	static final Pattern DEFINE_PATTERN = Pattern.compile("define\\s+(\\w+)\\s*\\{");

	/**
	 * Each parser has one instance of each state, and the states are reused line after line rather
	 * than created per line.
	 */
	public final ILineState COMMENT_STATE = new CommentState(this);
	public final ILineState OBJECT_DEFINE_STATE = new ObjectDefineState(this);
	public final ILineState CFG_FILE_INCLUDE_STATE = new CfgFileIncludeState(this);
	public final ILineState CFG_DIR_INCLUDE_STATE = new CfgDirectoryIncludeState(this);
	public final ILineState RESOURCE_INCLUDE_STATE = new ResourceIncludeState(this);
	public final ILineState RESOURCE_DEFINE_STATE = new ResourceDefineState(this);

	private final BufferedReader mReader;
	private final String mFilePath;
	private final IConfigContext mConfigContext;
	private final IConfigDefinitionProvider mDefinitionProvider;
	private final IErrorCollector mErrorCollector;
	private int mLineNum = 0;
	private int mDefineLineNumber = -1;
	private String mObjectType = null;
	private final List<String> mObjectDefinition = new ArrayList<String>();

	public ConfigParser(BufferedReader aReader, String aFilePath, IConfigContext aConfigContext,
			IConfigDefinitionProvider aDefinitionProvider, IErrorCollector aErrorCollector) {
		mReader = aReader;
		mFilePath = aFilePath;
		mConfigContext = aConfigContext;
		mDefinitionProvider = aDefinitionProvider;
		mErrorCollector = aErrorCollector;
	}

	public void parse() {
		// Starting in the comment state means the first line is routed by
		// AbstractLineState.getNextState.
		ILineState state = COMMENT_STATE;
		try {
			for (String line; (line = mReader.readLine()) != null;) {
				// The count is taken before blank lines are skipped, so reported numbers match the
				// file's physical lines.
				mLineNum++;
				line = line.trim();
				if (line.isEmpty()) {
					continue;
				}
				// Outside a definition, the define line follows the current line, so directives
				// recorded from include lines get their own line number.
				if (null == mObjectType) {
					mDefineLineNumber = mLineNum;
				}
				state = state.getNextState(line);
				state.handle(line);
			}
		} catch (IOException e) {
			mErrorCollector.addError("Cannot read configuration : " + e.getMessage(), mLineNum, mFilePath,
					ConfigParseError.ErrorLevel.CRITICAL);
		}
		// A definition still open at the end of input is reported, and its collected lines are
		// dropped.
		if (null != mObjectType) {
			mErrorCollector.addError("Definition of '" + mObjectType + "' is not closed by '}'", mDefineLineNumber,
					mFilePath, ConfigParseError.ErrorLevel.ERROR);
		}
	}

	public void addFilePathRefMap(IRootConfig aConfig) {
		// Stamps the config with this parser's file path; no map is kept here.
		aConfig.setAbsolutePath(mFilePath);
	}

	public void addLineNumRefMap(IRootConfig aConfig, int aLineNum) {
		aConfig.setLineNumber(aLineNum);
	}

	public String getFilePath() {
		return mFilePath;
	}

	public int getLineNum() {
		return mLineNum;
	}

	public int getDefineLineNumber() {
		return mDefineLineNumber;
	}

	public void setDefineLineNumber(int aLineNumber) {
		mDefineLineNumber = aLineNumber;
	}

	public String getObjectType() {
		return mObjectType;
	}

	public void setObjectType(String aObjectType) {
		mObjectType = aObjectType;
	}

	public List<String> getObjectDefinition() {
		// Returns the live list, which ObjectDefineState fills and clears.
		return mObjectDefinition;
	}

	public IConfigContext getConfigContext() {
		return mConfigContext;
	}

	public IConfigDefinitionProvider getDefinitionProvider() {
		return mDefinitionProvider;
	}

	public IErrorCollector getErrorCollector() {
		return mErrorCollector;
	}
}
