/*
 * Base for factories that turn one configuration source into config objects. A constructor either
 * opens the file as UTF-8 or takes a ready reader. readConfig feeds that reader to ConfigParser
 * with a definition provider and then closes it. validateConfig runs each config's validate, then
 * the subclass's onValidate. All problems go to one IErrorCollector, which setErrorCollector can
 * replace. Because readConfig consumes the reader, reading again needs setBufferedReader.
 */
package com.velvera.ssm.config;

import com.velvera.ssm.config.parser.ConfigParseError;
import com.velvera.ssm.config.parser.ConfigParser;
import com.velvera.ssm.config.parser.ErrorCollector;
import com.velvera.ssm.config.parser.IErrorCollector;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Serializable;
import java.nio.charset.StandardCharsets;

/**
 * Base of the configuration file readers: parses one file or stream into an IConfigContext and
 * validates every config in it, collecting the errors.
 */
public abstract class AbstractConfigFactory implements IConfigFactory, Serializable {
	private static final long serialVersionUID = 1L;

	/**
	 * Transient, so after deserialization it is null and readConfig returns without parsing.
	 */
	private transient BufferedReader mReader = null;
	private String mResourceName = null;
	/**
	 * Also transient, so a deserialized factory has a null collector until setErrorCollector is
	 * called.
	 */
	private transient IErrorCollector mErrorCollector = new ErrorCollector();

	public AbstractConfigFactory(String aFileName) throws ConfigDefinitionException {
		mResourceName = aFileName;
		mReader = createConfigReader(aFileName);
	}

	public AbstractConfigFactory(BufferedReader aIs, String aStreamName) {
		mReader = aIs;
		mResourceName = aStreamName;
	}

	protected BufferedReader createConfigReader(String aFileName) throws ConfigDefinitionException {
		try {
			return new BufferedReader(new InputStreamReader(new FileInputStream(new File(aFileName)), StandardCharsets.UTF_8));
		} catch (IOException e) {
			// The IOException cause is dropped; only the file name reaches the message.
			throw new ConfigDefinitionException("Cannot read configuration file : " + aFileName);
		}
	}

	/**
	 * Parses the reader into the context; the reader is closed afterwards.
	 */
	protected void readConfig(IConfigContext aCfgContext, String aResourceName, IConfigDefinitionProvider aProvider) {
		// The reader is null once a previous readConfig has consumed it, so a repeated call does
		// nothing.
		if (null == mReader) {
			return;
		}
		String path = aResourceName;
		// A name that exists on disk is recorded in the context with its absolute path. A stream
		// name that is not a file is passed to the parser as given and is not recorded.
		if (new File(aResourceName).exists()) {
			path = new File(aResourceName).getAbsolutePath();
			aCfgContext.addFile(path);
		}
		try {
			// The parser reports to getErrorCollector(), so setErrorCollector must be called
			// before this point to redirect its errors.
			new ConfigParser(mReader, path, aCfgContext, aProvider, getErrorCollector()).parse();
		} finally {
			try {
				// Closing in finally frees the file even when the parser throws. A failure to
				// close is ignored because the data has already been read.
				mReader.close();
			} catch (IOException e) {
				// closing a read stream
			}
			mReader = null;
		}
	}

	/**
	 * Checks each config's own rules, then the factory's rules in onValidate.
	 */
	protected void validateConfig(IConfigContext aCfgContext) {
		for (IRootConfig config : aCfgContext.getAllConfigs()) {
			ValidationResult result = config.validate();
			// Each error is tagged with the config's line and file, at ERROR level.
			for (String error : result.getErrors()) {
				getErrorCollector().addError(error, config.getLineNumber(), config.getAbsolutePath(),
						ConfigParseError.ErrorLevel.ERROR);
			}
		}
		// Runs after the per-config checks, and runs even when single configs failed, so it always
		// sees the whole context.
		onValidate(aCfgContext);
	}

	protected abstract void onValidate(IConfigContext aConfigContext);

	/**
	 * Does nothing here; subclasses may override it.
	 */
	public void applyUse(IRootConfig aSelf, IRootConfig aTemplateConfig, IConfigContext aCfgContext) {
	}

	public void setErrorCollector(IErrorCollector aErrorCollector) {
		mErrorCollector = aErrorCollector;
	}

	public IErrorCollector getErrorCollector() {
		return mErrorCollector;
	}

	public String getResourceName() {
		return mResourceName;
	}

	public void setResourceName(String aResourceName) {
		mResourceName = aResourceName;
	}

	public void setBufferedReader(BufferedReader aReader) {
		mReader = aReader;
	}
}
