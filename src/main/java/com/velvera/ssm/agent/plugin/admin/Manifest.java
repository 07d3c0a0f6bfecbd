package com.velvera.ssm.agent.plugin.admin;

import com.velvera.ssm.agent.Version;
import com.velvera.ssm.common.io.FileUtil;
import com.velvera.ssm.common.io.HttpFileDownload;
import com.velvera.ssm.common.io.filedownload.DownloadFailedException;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.ConnectException;
import java.security.GeneralSecurityException;
import java.util.Properties;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Manifest file data class corresponding to "manifest.properties"
 */
public class Manifest {
	private static Logger logger = LoggerFactory.getLogger(Manifest.class);

	protected static final String UPDATE_PACK_NOT_FOUND = "Can't find Agent update package, please upload the package to SSMServer first. Select \"Administration\"-->\"Update Site\".";
	protected static final String NETWORK_FAILURE = "Can't connect to the update site, please check the network or firewall configuration.";
	protected static final String MANIFEST_ERROR = "Manifest definition error";
	protected static final String MISSING_ATTRIBUTES = "Missing agent.version or agent.update_file definition";

	private static String MANIFEST_FILE = "manifest.properties";

	private String mLastestVersionDate = null;
	private String mLastestVersionString = null;
	private String mUpdateFileURL = null;
	private String mUpdateFile = null;
	private String mReleaseNoteURL = null;
	
	public Manifest(String aCurrentVersionDate, String aUpdateSite) throws ManifestException {
		if (!aUpdateSite.endsWith("/")) {
			aUpdateSite = aUpdateSite + "/";
		}
		
		logger.debug("Current Version Date: {}", aCurrentVersionDate);
		
		try {
			// Get "manifest.properties" from UPDATE_SITE(Web URL or SSMServer's shared folder)
			String remoteManifestFileURL = aUpdateSite + MANIFEST_FILE;
			
			logger.debug("manifestFileURL : {} ", remoteManifestFileURL);
			
			if (remoteManifestFileURL.startsWith("file://")) {
				handleFileUri(remoteManifestFileURL);
			} else if (remoteManifestFileURL.startsWith("http://")) {
				handleWebUrl(remoteManifestFileURL);
			} else if (remoteManifestFileURL.startsWith("https://")) {
				handleWebUrl(remoteManifestFileURL);
			} else {
				throw new ManifestException("Unknown format : " + remoteManifestFileURL);
			}
			
			// Check manifest definition
			if (null == mLastestVersionString || null == mUpdateFile) {
				// Both properties are required; a manifest that could not be parsed leaves them
				// null and also ends here. This exception is not caught by the clauses below, so
				// it reaches the caller unchanged.
				throw new ManifestException(MANIFEST_ERROR + ": " + MISSING_ATTRIBUTES);				
			}
			
			// Check version
			mLastestVersionDate = new Version(mLastestVersionString).getBuildDate();
			
		} catch (FileNotFoundException | DownloadFailedException e) {
			// The file could not be found or downloaded from the update site
			throw new ManifestException(UPDATE_PACK_NOT_FOUND);
	
		} catch (ConnectException | GeneralSecurityException ex) {
			throw new ManifestException(NETWORK_FAILURE, ex);
		} catch (IOException ioe) {
			// ConnectException and FileNotFoundException are IOException subclasses, so Java
			// requires their clauses to come first; any other I/O failure is reported as a
			// manifest error with the exception text.
			throw new ManifestException(MANIFEST_ERROR + ": " + ioe);
		}
		
		if (mUpdateFile.startsWith("file://")) {
			mUpdateFileURL = aUpdateSite + mUpdateFile.substring(7);
		} else if (mUpdateFile.startsWith("http://")) {
			mUpdateFileURL = mUpdateFile;
		} else if (mUpdateFile.startsWith("https://")) {
			mUpdateFileURL = mUpdateFile;
		} else {			
			mUpdateFileURL = aUpdateSite + mUpdateFile;
		}
		
		if (null == mReleaseNoteURL) return;
		
		if (mReleaseNoteURL.startsWith("file://")) {
			mReleaseNoteURL = aUpdateSite + mReleaseNoteURL.substring(7);
		}
	}

	public String getUpdateFileURL() {
		return mUpdateFileURL;
	}

	public String getLastestVersionDate() {
		return mLastestVersionDate;
	}

	public String getReleaseNoteURL() {
		return mReleaseNoteURL;
	}

	private void handleFileUri(String aRemoteManifestFileURL) throws IOException {
		String localManifestFileURL = aRemoteManifestFileURL.substring(7);
		Properties manifest = FileUtil.getRemotePropertyValue(localManifestFileURL);
		// A null result leaves the fields null, which the constructor then reports as missing
		// attributes.
		if (null != manifest) {
			mLastestVersionString = manifest.getProperty("agent.version");
			mUpdateFile = manifest.getProperty("agent.update_file");
			mReleaseNoteURL = manifest.getProperty("agent.release_note");
		}
		
		logger.debug("lastestVersionString: {}", mLastestVersionString);
		logger.debug("updateFile: {}", mUpdateFile);
	}
	
	private void handleWebUrl(String aRemoteManifestFileURL) throws IOException, GeneralSecurityException {
		// The manifest is downloaded to manifest.properties in the working directory, parsed, then
		// deleted.
		String localManifestFileURL = new File(".").getAbsolutePath() + File.separatorChar + MANIFEST_FILE;
		HttpFileDownload.download(aRemoteManifestFileURL, localManifestFileURL);
		
		Properties manifest = FileUtil.getRemotePropertyValue(localManifestFileURL);
		if (null != manifest) {
			mLastestVersionString = manifest.getProperty("agent.version");
			mUpdateFile = manifest.getProperty("agent.update_file");
			mReleaseNoteURL = manifest.getProperty("agent.release_note");
		}
		FileUtil.delete(localManifestFileURL);
		
		logger.debug("lastestVersionString: {}", mLastestVersionString);
		logger.debug("updateFile: {}", mUpdateFile);
	}
}
