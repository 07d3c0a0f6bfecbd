package com.velvera.ssm.tmhealth.mbversionhistory;

import com.velvera.ssm.common.Cleaner;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * This factory is for creating the instance of MBVersion.
 */
public class MBVersionFactory {
	private static Logger logger = LoggerFactory.getLogger(MBVersionFactory.class);

	/**
	 * To create MBVersion with using the definition of motherboard version 
	 * specified in configuration file.
	 * 
	 * @param aProductName The internal product name.
	 * @param aMBVersionHistoryFile The motherboard version definition file name.
	 * @return The motherboard version presented in MBVersion.
	 * @throws FileNotFoundException The file is not found exception.
	 * @throws MBVersionHistoryDefinitionException When the definition is invalid, this exception will be thrown.
	 */
	public static MBVersion create(String aProductName, String aMBVersionHistoryFile) throws FileNotFoundException, MBVersionHistoryDefinitionException {
		// Opened before the try, so a missing file throws with nothing to close; once opened, the
		// stream is closed even when parsing fails.
		InputStream is = new FileInputStream(aMBVersionHistoryFile);
		MBVersion mbVersion = null;
		try {
			mbVersion = MBVersionFactory.create(aProductName, is);
		} finally {
			Cleaner.close(is);
		}
		return mbVersion;
	}
	
	/**
	 * To create MBVersion with using the definition of motherboard version 
	 * specified in InputStream.
	 * @param aProductName The internal product name.
	 * @param aMBVersionHistoryIS The definition of motherboard hardware version.
	 * @return The version instance of MBVersion.
	 * @throws MBVersionHistoryDefinitionException When the definition of motherboard version is invalid, this exception will be thrown.
	 */
	public static MBVersion create(String aProductName, InputStream aMBVersionHistoryIS) throws MBVersionHistoryDefinitionException {
		// This overload does not close the stream; the caller owns it. Read errors surface as
		// unchecked exceptions.
		Properties p = new Properties();
		try {
			p.load(aMBVersionHistoryIS);
		} catch (IOException e) {
			throw new RuntimeException(e);
		}

		Set<String> keys = p.stringPropertyNames();
		boolean found = false;
		// Any key starting with '<product>.Ver' counts, e.g. 'X9.Ver1.FileName'. Only when no key
		// does is null returned, meaning the model has no history.
		for(String key:keys) {
			if(key.trim().indexOf(aProductName+".Ver") == 0) {
				found = true;
				break;
			}
		}
		if(!found) {
			return null;
		}
		
		// Once the prefix is found, a missing exact '.Ver' key is a definition error, not null.
		String strVer = p.getProperty(aProductName+".Ver");
		if(null == strVer) {
			throw new MBVersionHistoryDefinitionException("'"+aProductName+".Ver' should have a value.");
		}
		String[] versions = strVer.split(",");
		
		String strFunc = p.getProperty(aProductName+".Func");
		if(null == strFunc) {
			throw new MBVersionHistoryDefinitionException("There is no '"+aProductName+".Func' defined.");
		}
		String[] functions = strFunc.split(",");
		
		MBVersion mbVersion = new MBVersion(aProductName);
		
		// Example: 'X9.Ver=A,B', 'X9.Func=HWV', 'X9.A.FileName=a.ini', 'X9.A.HWV=1' and
		// 'X9.B.FileName=b.ini' give A with one HWV check and B with none, so B matches any board
		// A misses.
		for(String ver:versions) {
			ver = ver.trim();
			String file = p.getProperty(aProductName+"."+ver+".FileName");
			if(null == file) {
				throw new MBVersionHistoryDefinitionException("'"+aProductName+"."+ver+".FileName' should have a value.");
			}
			
			VersionFunction verFunc = new VersionFunction(file);
			
			for(String func:functions) {
				func = func.trim();
				MBVersionCheckFunctionEnum funcEnum = MBVersionCheckFunctionEnum.parseString(func);
				// Every name in '.Func' must be known, even if no version sets a value for it.
				if(funcEnum != MBVersionCheckFunctionEnum.Unknown) {
					// A check function without an expected value for this version is skipped
					String expected = p.getProperty(aProductName+"."+ver+"."+func);
					if(null != expected) {
						// A blank value is rejected, but a non-blank one is passed untrimmed;
						// MBVersion trims each part.
						if(expected.trim().length() == 0) {
							throw new MBVersionHistoryDefinitionException("'"+aProductName+"."+ver+"."+func+"' should have a value.");
						}
						
						verFunc.addCheckFunction(funcEnum.createCheckFunction(expected));
					}
				} else {
					throw new MBVersionHistoryDefinitionException("Invalid check function name: "+func);
				}
			}
			
			mbVersion.addVersionFunction(verFunc);
		}
		
		return mbVersion;
	}
}
