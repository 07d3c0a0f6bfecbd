package com.velvera.ssm.agent.tray;

import com.velvera.ssm.common.PlatformUtil;
import com.velvera.ssm.common.WMIUtil;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * class for judging whether there's already a instance for tray application
 * 
 *
 */
public class TrayInstance {

    /**
     * Logger
     */
    private static Logger logger = LoggerFactory.getLogger(TrayInstance.class);

    /**
     * query command
     */
    private static final String WMI_QUERYSTRING = "select * from win32_process where Commandline like '%SSMTrayMain%' and Name like '%javaw%'";

    /**
     * static method for judge whether tray instance exists
     * 
     * @return true: exists, false not exists
     * @see
     * @exception TrayException
     *                an exception during operation
     */
    public static boolean exists() throws TrayException {

        // linux does not need to check further
        if (PlatformUtil.isLinux()) {

            // On Linux the process check is skipped, and the result is always "no other instance".
            return false;
        }

        // windows need to check
        int count = WMIUtil.getInstanceNumbers(WMI_QUERYSTRING);

        logger.info("How many tray instances exist? {} ", count);

        // The count includes this process. Zero means this process itself did not match the query,
        // e.g. it was started with java instead of javaw.
        if (0 == count) {

            throw new TrayException("The " + PopupSetting.TRAY_TITLE + " is designed to have no associated "
                    + "console window.\nBe sure to replace java with javaw in the startup script.");
        }

        // A count of 1 is only this process.
        if (1 == count) {

            // 1 instance is the tray itself
            return false;

        }

        // Two or more matches means another tray is already running, and listen refuses to start.
        return true;
    }

}
