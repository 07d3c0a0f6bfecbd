/*
 * Reads version information: instances parse a build string with a regex to pull out a build
 * number and build text, and static helpers read the version key from a version.properties file,
 * either in the working directory or inside an update zip.
 */
package com.velvera.ssm.agent;

import com.velvera.ssm.common.Cleaner;
import com.velvera.ssm.common.Consts;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.Objects;
import java.util.Properties;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class Version {
	private static final String GET_MATCHED_IDX_SHOUD_NOT_BE_NULL = "Get Matched Idx shoud not be null";

	private static Logger logger = LoggerFactory.getLogger(Version.class);

	/**
	 * Matched again on every getter call; it is not parsed up front.
	 */
	private String mBuildString = null;

	private static String DEFAULT_VERSION_PROPERTY = "version.properties";
	private static String VERSION_KEYWORD = "version";
	/**
	 * Group 2 is the build number and group 4 the text after the hyphen; the dot matches any
	 * character. Because group 2 is greedy, the split is at the last hyphen, e.g. "build.42-abc"
	 * gives "42" and "abc".
	 */
	private static String DEFAULT_BUILDNO_PATTERN = "(build.)([\\S]*)(-)([\\S]*)";

	public Version(String aBuildString) {
		mBuildString = aBuildString;
	}

	/**
	 * Returns null when the build string does not match.
	 */
	public String getBuildDate() {

		// get buid date
		return getMatchedGroup(DEFAULT_BUILDNO_PATTERN, 4);
	}

	/**
	 * Returns 0 when there is no match (requireNonNull throws) or the number is not an integer;
	 * both are caught and logged.
	 */
	public int getBuildNo() {
		int currentBuildNo = 0;
		try {
			// get build number
			String buildNoString = Objects.requireNonNull(getMatchedGroup(DEFAULT_BUILDNO_PATTERN, 2), GET_MATCHED_IDX_SHOUD_NOT_BE_NULL);

			currentBuildNo = Integer.parseInt(buildNoString);
		} catch (Exception e) {
			logger.warn("The format of version of " + Consts.SD5_FULLNAME + " is error.", e);
		}
		return currentBuildNo;
	}

	private String getMatchedGroup(String aPattern, int aIdx) {
		String matchedGroup = null;
		Pattern p = Pattern.compile(aPattern);
		Matcher m = p.matcher(mBuildString);
		// find accepts a match anywhere in the string, so text before "build" is ignored.
		if (m.find()) {
			matchedGroup = m.group(aIdx);
		}
		return matchedGroup;
	}

	/**
	 * Get the current revision of ssm
	 * @return
	 */
	public static String getCurrentRevision() {
		Properties p = new Properties();
		String version = "NA";

		// get current version
		FileInputStream fis = null;
		try {
			fis = new FileInputStream(DEFAULT_VERSION_PROPERTY);
			p.load(fis);
			version = p.getProperty(VERSION_KEYWORD);
		} catch (FileNotFoundException e) {
			logger.warn("The file of " + DEFAULT_VERSION_PROPERTY + " of " + Consts.SD5_FULLNAME + " is missing.", e);
		} catch (IOException e) {
			logger.warn("The file of " + DEFAULT_VERSION_PROPERTY + " of " + Consts.SD5_FULLNAME + " is error.", e);
		} finally {
			// Runs on every path, including when the stream was never opened and fis is still
			// null.
			Cleaner.close(fis);
		}

		return version;
	}
	
	/**
	 * Get the revision from the version.properties inside an update zip file
	 * @param aZipFile The full path name of update zip file
	 * @return 
	 * @throws IOException 
	 */
	public static String getCurrentRevisionFromZip(String aZipFile) throws IOException {
		String version = null;
		
		// read updating zip file
		try(ZipInputStream zipis = new ZipInputStream(new FileInputStream(aZipFile))){
			ZipEntry ze = null;
			while((ze = zipis.getNextEntry()) != null){
				String fileName = ze.getName();
				
				// check if it is version.properties
				if(fileName.equals(DEFAULT_VERSION_PROPERTY)){
					// read the entry as text
					try(BufferedReader br = new BufferedReader(new InputStreamReader(zipis, StandardCharsets.UTF_8))){
						// load version string from version.properties
						Properties p = new Properties();
						p.load(br);
						version = p.getProperty(VERSION_KEYWORD);
					}
					// Closing the reader also closes the zip stream, so the loop must end here
					// instead of reading the next entry.
					break;
				}
			}
		}
		System.out.println("version = " + version);
		
		return version;
	}
}
