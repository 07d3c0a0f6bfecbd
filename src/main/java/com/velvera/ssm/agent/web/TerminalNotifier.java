/*
 * Broadcasts a text message to logged-in terminals. It writes the message to a uniquely named file
 * under the cache folder, then pipes that file into msg on Windows or wall elsewhere. Failures are
 * logged and never thrown, and the file is removed whatever the outcome.
 */
package com.velvera.ssm.agent.web;

import com.velvera.ssm.common.Consts;
import com.velvera.ssm.common.PlatformUtil;
import com.velvera.ssm.common.UniqueIdUtil;
import com.velvera.ssm.common.io.FileUtil;
import com.velvera.ssm.plugin.ExitCodeEnum;
import com.velvera.ssm.plugin.IPluginState;
import com.velvera.ssm.plugin.PluginInvocater;

import java.io.File;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class TerminalNotifier
{
    private static final Logger LOGGER = LoggerFactory.getLogger(TerminalNotifier.class);

    public void notify(String msg)
    {
        // The message travels through a file, so its text never becomes part of the command line;
        // the UUID keeps concurrent calls from sharing a file.
        String tempFilePath = Consts.SD5_HOME + "cache" + File.separator + UniqueIdUtil.getUUID();
        File tempFile = new File(tempFilePath);
        try
        {
            FileUtil.create(msg, tempFilePath);
            // In the shell form the path is quoted so that spaces in it survive.
            String[] cmd = PlatformUtil.isWindows() ?
                new String[] {"cmd", "/c", "type", tempFile.getAbsolutePath(), "|", "msg", "*"} :
                new String[] {"/bin/sh", "-c", "cat \"" + tempFile.getAbsolutePath() + "\" | wall"};

            IPluginState state = PluginInvocater.execute(cmd);
            if (state.getExitCode() != ExitCodeEnum.OK)
            {
                LOGGER.warn("Notify terminal failed: {}", state.getSummary());
            }
        }
        catch (Exception e)
        {
            LOGGER.warn("Notify terminal failed.", e);
        }
        finally
        {
            // Runs after success, failure and exception alike, so no cache file is left behind.
            FileUtil.deleteEx(tempFilePath);
        }
    }
}
