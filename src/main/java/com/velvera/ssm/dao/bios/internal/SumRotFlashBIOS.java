/*
 * Flashes BIOS with the sum tool through Redfish_HI using BMC credentials, and chooses between a
 * runtime update and one that reboots the system. flashBIOS requires both id and password, applies
 * slower polling intervals and starts the status-update thread. It then queries BmcInfo to decide
 * whether runtime update is supported, builds the UpdateBios command (adding --reboot when it is
 * not) and maps the exit code to a state. Its finally block always restores the original
 * intervals, stores any final state in the cache and stops the thread. Credentials are quoted for
 * the current platform before they go into either command line.
 */
package com.velvera.ssm.dao.bios.internal;

import com.google.gson.JsonElement;
import com.velvera.ssm.common.PlatformUtil;
import com.velvera.ssm.common.ThreadUtil;
import com.velvera.ssm.common.json.JsonUtil;
import com.velvera.ssm.dao.bios.AgentConsts;
import com.velvera.ssm.dao.bios.exception.FlashBIOSInternalException;
import com.velvera.ssm.dao.bios.exception.MissingAuthException;
import com.velvera.ssm.plugin.ExitCodeEnum;
import com.velvera.ssm.plugin.IPluginState;
import com.velvera.ssm.plugin.PluginInvocater;
import com.velvera.ssm.plugin.PluginStateImpl;
import com.velvera.ssm.tmhealth.proxy.ReadingPollingInterval;
import com.velvera.ssm.tmhealth.proxy.ReadingPollingIntervalConfigHandler;

import java.io.File;
import java.nio.file.Paths;
import java.util.Date;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SumRotFlashBIOS extends AbstractFlashBIOS {

    private static Logger logger = LoggerFactory.getLogger(SumRotFlashBIOS.class);
    private static final String UPDATE_BIOS_OPTION_STR = " -I Redfish_HI -c UpdateBios --file ../rom/";
    private static final String UPDATE_BIOS_OPTION_REBOOT = " --reboot";
    private static final String BMC_INFO_OPTION_STR = " -I Redfish_HI -c RedfishApi --api /restapi/smci/BmcInfo/ --no_banner";
    private static final String INTERNAL_FW_VERSION = "InternalFwVersion";
    private static final String BIOS_RUNTIME_UPDATE = "BIOSRuntimeUpdate";
    /**
     * The BIOSRuntimeUpdate value meaning runtime update is unavailable; any other value counts as
     * supported.
     */
    private static final String BIOS_RUNTIME_UPDATE_NOT_SUPPORT = "00.00";
    private static final String UPDATEBIOS_WARNING_MSG = 
            "The system will shut down to update BIOS.\r\nThe service will be temporarily unavailable before the system boots up.\r\n";

    private static final int HIGH_PRIORITY_ITEM_FOR_UPDATE_BIOS = 60;
    private static final int MED_PRIORITY_ITEM_FOR_UPDATE_BIOS = 120;
    private static final int LOW_PRIORITY_ITEM_FOR_UPDATE_BIOS = 240;

    /**
     * Strips colour sequences such as [1;32m or [0m; the escape character before them has already
     * been removed by REG_CHANGE_LINE_AND_ASCII.
     */
    private static final String REP_FONT_REG_EXP = "\\[\\d+;\\d+m|\\[\\d+m";

    /** Matches every character except line feed, carriage return and printable ASCII. */
    private static final String REG_CHANGE_LINE_AND_ASCII = "[^\\x0a\\x0d\\x20-\\x7e]";

    /**
     * Timeout passed to PluginInvocater.execute for the BmcInfo query.
     */
    static final int GET_BMC_INFO_TIMEOUT = 15;

    @Override
    public String flashBIOS(final FlashOption option) throws FlashBIOSInternalException {
        
        String id = option.getId();
        String pwd = option.getPwd();
        // Checked before the try block, so a missing credential throws before any interval change
        // or thread start, leaving nothing to restore.
        if (id == null || pwd == null) {
            throw new MissingAuthException();
        }
        final String filename = option.getRomFile();

        final String romFile = Paths.get(AgentConsts.BIOS_ROM_FOLDER, filename).toString();
        logger.debug("ROM Path={}", romFile);
        mCache = new FlashBIOSCache();
        File file = new File(romFile);
        IPluginState state = null;
        
        ReadingPollingInterval originalInterval = ReadingPollingIntervalConfigHandler.readConfig();
        
        try {
            ReadingPollingInterval flashBiosInterval = createFlashBiosInterval(originalInterval);
            ReadingPollingIntervalConfigHandler.updatePollingInterval(flashBiosInterval);
            ThreadUtil.sleep(3000);
            
            startUpdateFlashStatusThread();
            // Queried after the status thread starts; a non-OK query or a missing JSON field
            // yields false, which adds --reboot to the command.
            boolean isSupportRuntimeUpdate = isSupportRuntimeUpdate(id, pwd);
            String flashCmd = getFlashCommand(filename, id, pwd, isSupportRuntimeUpdate);
            String biostype = getBIOSType();
            Date sDate = new Date();
            // The shutdown warning goes to the console output only when the update will reboot the
            // system.
            if (!isSupportRuntimeUpdate) {
                mConsoleResult.append(UPDATEBIOS_WARNING_MSG);
            }
            int exitcode = executeFlash(flashCmd);
            logger.debug("Flash " + biostype + " BIOS exit code ={}", exitcode);

            state = generateExeResult(exitcode);
			writeHistoryLog(file.getName(), sDate, exitcode, state.getSummary(), null);
            if (state.getExitCode() != ExitCodeEnum.OK) {
                throw new FlashBIOSInternalException(state.getSummary());
            }
            return state.getSummary();
            
        } catch(FlashBIOSInternalException e) {
            throw e;
        }
        catch (Exception e) {
            state = new PluginStateImpl(ExitCodeEnum.CRITICAL, e.getMessage());
            throw new FlashBIOSInternalException(state.getSummary(), e);
        }
        finally {
            // Runs on every exit path; the cache status is set only when a state was produced.
            ReadingPollingIntervalConfigHandler.updatePollingInterval(originalInterval);
            
            if (state != null) {
                mCache.setStatus(new PluginStateImpl(state.getExitCode(),
                        getFlashStatusResult() + "\n" + state.getSummary()));
            }
            stopUpdateFlashStatusThread();
        }
    }
    
    @Override
    public String getFlashTypeStr() {
        return "sum";
    }

    @Override
    public String getBIOSType() {
        return "sum";
    }

    @Override
    public String getBIOSOption() {
        return "";
    }

    @Override
    public boolean isSupported() {
        if (mIsSupport != null) {
            return mIsSupport;
        }
        if (!PlatformUtil.is64BitJava()) {
            return mIsSupport = false;
        }
        return mIsSupport = true;
    }
    
    @Override
    public boolean isRoT() {
        return true;
    }

    private boolean isSupportRuntimeUpdate(String id, String pwd) {
        IPluginState state = PluginInvocater.execute(getBmcInfoCommand(id, pwd), GET_BMC_INFO_TIMEOUT);
        // Colour codes and non-printable characters are stripped first so the summary can be
        // parsed as JSON.
        String summary = replaceFontChars(state.getSummary());
        logger.info("Get BMC info cmd exitcode = {}, summary = {}", state.getExitCode(), summary);
        if(state.getExitCode() != ExitCodeEnum.OK) {
            return false;
        }
        
        // Expects {"InternalFwVersion": {"BIOSRuntimeUpdate": "..."}}; a value of "00.00" gives
        // false and "01.00" gives true.
        JsonElement internalFwVersionJson = JsonUtil.parse(summary).getAsJsonObject().get(INTERNAL_FW_VERSION);
        if(internalFwVersionJson == null) {
            return false;
        }
        JsonElement biosRuntimeUpdate = internalFwVersionJson.getAsJsonObject().get(BIOS_RUNTIME_UPDATE);
        if(biosRuntimeUpdate == null) {
            return false;
        }
        String biosRuntimeUpdateStr = biosRuntimeUpdate.getAsString();
        return !biosRuntimeUpdateStr.equals(BIOS_RUNTIME_UPDATE_NOT_SUPPORT);
    }
    
    /**
     * @param bmcId
     * @param bmcPwd
     * @return BMC credential options with the values wrapped in quotes
     */
    private String escapeBmcCredential(String bmcId, String bmcPwd) {
        // Leading and trailing spaces keep the options apart from the text around them, e.g. id
        // admin gives -u "admin" -p followed by the quoted password.
        return String.format(" -u %s -p %s ", quoteArgument(bmcId), quoteArgument(bmcPwd));
    }

    /**
     * Wraps a value in double quotes, escaping the characters that are special inside them.
     */
    private static String quoteArgument(String aValue) {
        // String.valueOf turns null into the text null; flashBIOS rejects null credentials before
        // this is reached.
        String value = String.valueOf(aValue);
        if (PlatformUtil.isWindows()) {
            // Windows rule: backslashes before a quote are doubled and the quote is escaped, so
            // a\"b becomes a\\\"b. Trailing backslashes are doubled so they cannot escape the
            // closing quote, so ab\ becomes ab\\.
            value = value.replaceAll("(\\\\*)\"", "$1$1\\\\\"").replaceAll("(\\\\+)$", "$1$1");
        } else {
            // Other platforms: a backslash goes before each ", \, $ and `, so a$b becomes a\$b
            // inside the double quotes.
            value = value.replaceAll("([\"\\\\$`])", "\\\\$1");
        }
        return "\"" + value + "\"";
    }

    /**
     * Example without runtime support: sum -I Redfish_HI -c UpdateBios --file ../rom/X.rom
     * --reboot -u "admin" -p followed by the quoted password and a trailing space.
     */
    public String getFlashCommand(String aFileName, String id, String pwd, boolean isSupportRuntimeUpdate) {
        StringBuilder sb = new StringBuilder();
        sb.append(PlatformUtil.isWindows() ? "sum.exe" : "sum");
        sb.append(UPDATE_BIOS_OPTION_STR).append(aFileName);
        if(!isSupportRuntimeUpdate) {
            sb.append(UPDATE_BIOS_OPTION_REBOOT);
        }
        sb.append(escapeBmcCredential(id, pwd));
        return sb.toString();
    }

    public String getBmcInfoCommand(String id, String pwd) {
        StringBuilder sb = new StringBuilder();
        // Unlike the flash command, this one names the executable by a quoted path built from
        // BIOS_FILE_FOLDER and the flash type folder.
        sb.append("\"");
        sb.append(BIOS_FILE_FOLDER).append(getFlashTypeStr()).append(File.separator);
        sb.append(PlatformUtil.isWindows() ? "sum.exe" : "sum");
        sb.append("\"");
        sb.append(BMC_INFO_OPTION_STR);
        sb.append(escapeBmcCredential(id, pwd));
        return sb.toString();
    }

    /**
     * Only the three priority intervals are replaced; the cache-update interval is copied from the
     * current config.
     */
    private ReadingPollingInterval createFlashBiosInterval(ReadingPollingInterval originalInterval) {
        ReadingPollingInterval interval = new ReadingPollingInterval();
        interval.setHighPriorityInterval(HIGH_PRIORITY_ITEM_FOR_UPDATE_BIOS);
        interval.setMedPriorityInterval(MED_PRIORITY_ITEM_FOR_UPDATE_BIOS);
        interval.setLowPriorityInterval(LOW_PRIORITY_ITEM_FOR_UPDATE_BIOS);
        interval.setCacheUpdateInterval(originalInterval.getCacheUpdateInterval());
        return interval;
    }
    
    /**
     * Removes non-printable characters and console colour codes from command output.
     * 
     * @param aMessage
     * @return the cleaned message, or an empty string for null or empty input
     */
    private String replaceFontChars(String aMessage) {
        if (aMessage == null || aMessage.isEmpty()) {
            return "";
        }

        // The order matters: non-printable characters, including the escape character, go first,
        // leaving bracketed colour codes for the second pattern.
        return aMessage
                .replaceAll(REG_CHANGE_LINE_AND_ASCII, "")
                .replaceAll(REP_FONT_REG_EXP, "");
    }

}
