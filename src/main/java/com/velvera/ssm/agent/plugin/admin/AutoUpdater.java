/*
 * Runs the agent update flow using a manifest fetched from an update site. download and checkNew
 * each build a Manifest from the current build date and the site, then compare the manifest's
 * latest version date with the current one. download fetches the update file into the agent's
 * update folder, while checkNew only reports the release note URL. update chains download and
 * restart, and restart asks the IAgentAdminProvider stored in the execution context to restart the
 * application.
 */
package com.velvera.ssm.agent.plugin.admin;

import com.velvera.ssm.agent.AgentAdminProvider;
import com.velvera.ssm.common.Consts;
import com.velvera.ssm.common.io.FileUtil;
import com.velvera.ssm.common.io.HttpFileDownload;
import com.velvera.ssm.model.agent.IAgentAdminProvider;
import com.velvera.ssm.model.plugin.IPluginExecutionContext;
import com.velvera.ssm.plugin.ExitCodeEnum;
import com.velvera.ssm.plugin.IPluginState;
import com.velvera.ssm.plugin.PluginStateImpl;

import java.io.File;
import java.io.IOException;
import java.security.GeneralSecurityException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class AutoUpdater {

    private static Logger logger =
            LoggerFactory.getLogger(AutoUpdater.class);

	/**
	 * download returns this with an OK code, which is why update checks the summary as well as the
	 * exit code.
	 */
	protected static final String NOTHING_TO_UPDATE =
			"Nothing to update.";

	protected static final String AGENT_NOT_READY =
			Consts.SD5_FULLNAME + " not fully started up. Please try again later.";

	protected static final String INIT_FAILURE =
			"Instance of IAgentAdminProvider does not set in the IPluginExecutionContext";
	/*
	 * Restart the agent.
	 */
	public static IPluginState restart(IPluginExecutionContext aPEC) {
		// The provider is looked up under its interface's class name; a context without it yields
		// INIT_FAILURE.
		IAgentAdminProvider admin = (IAgentAdminProvider) aPEC.getData(IAgentAdminProvider.class.getName());

		if(admin == null) {
			return new PluginStateImpl(
	                ExitCodeEnum.CRITICAL,
	                INIT_FAILURE);
		} else {
			return admin.restart(5);
		}
	}

	public static IPluginState update(
			IPluginExecutionContext aPEC,
    		String aCurrentVersionDate,
    		String aUpdateSite) {

		IPluginState state = null;

		// Download
		state = download(aCurrentVersionDate, aUpdateSite);
		// Restart the application
		if( (state.getExitCode().ordinal() == ExitCodeEnum.OK.ordinal())
				&& !state.getSummary().equals(NOTHING_TO_UPDATE) ) {
			// Restart happens only when the download succeeded with an actual file; an OK
			// NOTHING_TO_UPDATE reply, or any WARNING or CRITICAL state, is returned unchanged
			// without restarting.
			return restart(aPEC);
		}
		return state;

	}

	public static IPluginState download(
    		String aCurrentVersionDate,
    		String aUpdateSite) {

		IPluginState state = null;

		Manifest manifest = null;
		try {
			// A manifest that cannot be built becomes a CRITICAL state carrying the exception
			// message.
			manifest = new Manifest(aCurrentVersionDate, aUpdateSite);
		} catch (ManifestException me) {
			logger.warn("", me);
			return new PluginStateImpl(
	                ExitCodeEnum.CRITICAL,
	                me.getMessage());
		}

		logger.debug("Lastest Version Date: {}", manifest.getLastestVersionDate());
		logger.debug("Update URL: {}", manifest.getUpdateFileURL());

		/*
		 * Determine if need to do the update
		 */
		boolean readyToUpdate = false;

		// The dates are compared as strings, character by character, so only a strictly greater
		// latest date triggers a download; an equal date counts as nothing to update.
		if(manifest.getLastestVersionDate().compareTo(aCurrentVersionDate) > 0) {
			readyToUpdate = true;
		}

		if( readyToUpdate ) {

			// FileUtil derives the local file name from the update URL.
			state = readyToUpdate(
					manifest.getUpdateFileURL(),
					FileUtil.getFileName(manifest.getUpdateFileURL()));

		} else {
			logger.debug("Nothing to update.");
			state = new PluginStateImpl(
	                ExitCodeEnum.OK,
	                NOTHING_TO_UPDATE);
		}

		return state;

	}

	public static IPluginState checkNew(
	    		String aCurrentVersionDate,
	    		String aUpdateSite) {

			IPluginState state = null;

			Manifest manifest = null;
			try {
				manifest = new Manifest(aCurrentVersionDate, aUpdateSite);
			} catch (ManifestException me) {
				logger.warn("", me);
				return new PluginStateImpl(
		                ExitCodeEnum.CRITICAL,
		                me.getMessage());
			}

			logger.debug("Lastest Version Date: {}", manifest.getLastestVersionDate());
			logger.debug("Update URL: {}", manifest.getUpdateFileURL());

			/*
			 * Determine if need to do the update
			 */
			boolean readyToUpdate = false;

			if(manifest.getLastestVersionDate().compareTo(aCurrentVersionDate) > 0) {
				readyToUpdate = true;
			}

			if( readyToUpdate ) {

				// Unlike download, a newer version reports the release note URL as the summary,
				// and having no newer version gives WARNING rather than OK.
				state = new PluginStateImpl(
		                ExitCodeEnum.OK,
		                manifest.getReleaseNoteURL());

			} else {
				logger.debug("Nothing to update.");
				state = new PluginStateImpl(
	                ExitCodeEnum.WARNING,
	                NOTHING_TO_UPDATE);
			}

			return state;

		}


	private static IPluginState readyToUpdate(
			String aUpdateFileURL,
			String aLocalSavedFile) {

		IPluginState state = null;
		try {

			// A null update folder yields a WARNING state, so update does not go on to restart.
			String updateFolder =
					AgentAdminProvider.getDefaultInstance().getUpdateFolder();

			if( null == updateFolder ) {
				return new PluginStateImpl(
		                ExitCodeEnum.WARNING,
		                AGENT_NOT_READY);
			}

			// The folder is created before downloading so that the target path exists.
			FileUtil.createFolder(updateFolder);

			// Download
		    HttpFileDownload.download(
		    		aUpdateFileURL,
		    		updateFolder + File.separatorChar + aLocalSavedFile);

		    state = new PluginStateImpl(
	                ExitCodeEnum.OK,
	                "Download " + aLocalSavedFile + " completed");

		} catch (IOException e) {
			// I/O and security failures both become CRITICAL states whose summary includes the
			// exception text.
			state = new PluginStateImpl(
	                ExitCodeEnum.CRITICAL,
	                "Download error : " + e);
		} catch (GeneralSecurityException e) {
			state = new PluginStateImpl(
	                ExitCodeEnum.CRITICAL,
	                "Download error : " + e);
			logger.warn("", e);
		}
		return state;
	}

}
