/*
 * Fetches the smartctl archive over HTTP into the native library folder under Consts.SD5_HOME,
 * unpacks it there and then deletes the archive. installSmartCTL drives the whole flow, taking the
 * base address from getDownloadBaseURL and the target folder from getNativeFolder. It reports the
 * outcome as an IPluginState instead of throwing.
 */
package com.velvera.ssm.dao.util;

import com.velvera.ssm.common.Consts;
import com.velvera.ssm.common.JarUtil;
import com.velvera.ssm.common.io.FileUtil;
import com.velvera.ssm.common.io.HttpFileDownload;
import com.velvera.ssm.plugin.ExitCodeEnum;
import com.velvera.ssm.plugin.IPluginState;
import com.velvera.ssm.plugin.PluginStateImpl;

import java.io.File;
import java.io.IOException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class AgentDownloadGPL {
    static Logger logger = LoggerFactory.getLogger(AgentDownloadGPL.class);


    /**
     * Returns the base URL of the GPL download site.
     * <p>
     *
     * @return a string of main download source
     */
    private String getDownloadBaseURL() {
        String mFtpURL = null;
        mFtpURL = ("https://downloads.example/wftp/GPL");

        return mFtpURL;
    }

    /**
     * Download smartctl exe to native folder.
     *
     * @return {@link IPluginState}
     */
    public IPluginState installSmartCTL() {
        String baseURL = getDownloadBaseURL();
        String smartCtlDir = "smartmontools/windows/";
        String fileName = "smartctl.zip";

        String nativeFolder = getNativeFolder();
        String downloadFilePath = String.format("%s/%s", nativeFolder, fileName);
        // Joins base, subfolder and file name with slashes, so the address ends in
        // smartmontools/windows/smartctl.zip.
        String ftpURL = String.format("%s/%s/%s", baseURL, smartCtlDir, fileName);
        IPluginState state = new PluginStateImpl();
        try {
            logger.debug("{},{}", nativeFolder, downloadFilePath);
            // The folder is created first because the download writes into it; unzip then reads
            // the archive from downloadFilePath in that same folder.
            if (!(new File(nativeFolder).exists())) {
                FileUtil.createFolder(nativeFolder);
            }
            HttpFileDownload.downloadToFolder(ftpURL, nativeFolder);
            JarUtil.unzip(downloadFilePath, nativeFolder);
            state.setExitCode(ExitCodeEnum.OK);
        } catch (Exception e) {
            logger.error("Download failed:", e);
            state.setExitCode(ExitCodeEnum.CRITICAL);
            state.setSummary(e.getMessage());
        } finally {
            logger.debug("is Exist={}", FileUtil.isExist(downloadFilePath));
            // Runs on success and failure alike, so the archive is removed whether or not
            // unpacking worked; deleteTempFile only logs a failed delete, so the returned state is
            // unchanged.
            deleteTempFile(downloadFilePath);
        }

        return state;
    }

    private String getNativeFolder() {
        String folderString = Consts.SD5_HOME + File.separatorChar + "libs" + File.separatorChar + "native"
                + File.separatorChar;

        logger.debug("getNativeFolder:" + folderString);

        return folderString;
    }


    /**
     * Delete temporary file.
     * <p>
     *
     * @param aFileName file name path.
     */
    private void deleteTempFile(String aFileName) {
        try {
            FileUtil.delete(aFileName);
        } catch (IOException e) {
            logger.warn("Delete {} failed: {}", aFileName, e.getMessage());
        }
    }
}
