/*
 * Runs a BIOS flash with the sum tool. If the tool's output asks for manual steps, it arranges to
 * run itself again after a reboot. flashBIOS applies slower polling intervals, starts the
 * status-update thread, runs the command and maps the result to a state. Its finally block always
 * restores the original intervals, stores any final state in the cache and stops the thread. On a
 * first manual-step result, genAutoexe writes a line in config/autoexec.txt that starts main with
 * the ROM file and an incremented run count, then the FDT flag file is set to 1 and a reboot is
 * requested. main reads that count back from its second argument, so a second manual-step result
 * fails instead of scheduling another reboot.
 */
package com.velvera.ssm.dao.bios.internal;

import com.velvera.ssm.common.PlatformUtil;
import com.velvera.ssm.common.SD5HomeUtil;
import com.velvera.ssm.common.StringUtil;
import com.velvera.ssm.common.ThreadUtil;
import com.velvera.ssm.common.io.FileUtil;
import com.velvera.ssm.dao.bios.AgentConsts;
import com.velvera.ssm.dao.bios.exception.FlashBIOSInternalException;
import com.velvera.ssm.plugin.ExitCodeEnum;
import com.velvera.ssm.plugin.IPluginState;
import com.velvera.ssm.plugin.PluginInvocater;
import com.velvera.ssm.plugin.PluginStateImpl;
import com.velvera.ssm.tasks.ICmdStatusListener;
import com.velvera.ssm.tmhealth.proxy.ReadingPollingInterval;
import com.velvera.ssm.tmhealth.proxy.ReadingPollingIntervalConfigHandler;

import java.io.File;
import java.io.IOException;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.Date;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SUMFlashBIOS extends AbstractFlashBIOS {

    private static Logger logger = LoggerFactory.getLogger(SUMFlashBIOS.class);
    public static final String MANUAL_STEP_MESSAGE = "Manual steps are required";
    public static final String CLINET_FORCE_ME_RESTART_MSG = 
            "Failed to flash BIOS due to BIOS did not switch to manufacturing mode " + 
                    "after rebooting.";
    /**
     * Polling intervals used while a flash runs; createFlashBiosInterval keeps the cache-update
     * interval from the existing config.
     */
    private static final int HIGH_PRIORITY_ITEM_FOR_UPDATE_BIOS = 60;
    private static final int MED_PRIORITY_ITEM_FOR_UPDATE_BIOS = 120;
    private static final int LOW_PRIORITY_ITEM_FOR_UPDATE_BIOS = 240;

    /** record exec sum count */
    private static int execCount = 0;

    /**
     * The ROM file name is appended directly after the trailing slash, with no separator.
     */
    static final String UPDATEBIOS_OPTION_STR = " -c UpdateBios --file ../rom/";
    
    public static void main(String[] args) {
        try {
            // args[0] is the ROM file name; with no arguments main prints the message and exits
            // with the CRITICAL ordinal.
            if (args.length < 1) {
                System.out.println("Argument length is incorrect.");
                System.exit(ExitCodeEnum.CRITICAL.ordinal());
            }
    
            // The optional second argument is the run count written by genAutoexe; a non-numeric
            // value is only printed and leaves execCount at 0, so the run is treated as a first
            // attempt.
            if (args.length >= 2) {
                try {
                    execCount = Integer.parseInt(args[1]);
                }
                catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
    
            SUMFlashBIOS flashbios = new SUMFlashBIOS();
            // Prints each status line to standard output so the flash progress shows in this
            // process's console.
            flashbios.addCmdStateListeners(Arrays.asList(new ICmdStatusListener[] { new ICmdStatusListener() {
                @Override
                public void onChange(final String aLine, final String aOutput) {
                    System.out.print(aLine);
                }
            } }));
            // On success the FDT flag file is reset to 0 and the process exits 0; both catch
            // branches print the message, reset the flag and exit with the CRITICAL ordinal.
            flashbios.flashBIOS(new FlashOption(args[0]));
            createFDTPropDisable();
            System.exit(0);        
        } 
        catch (FlashBIOSInternalException e) {
            System.out.println(e.getMessage());
            createFDTPropDisable();
            System.exit(ExitCodeEnum.CRITICAL.ordinal());
        }
        catch (Exception e) {
            System.out.println("Flash bios failed: " + e.getMessage());
            createFDTPropDisable();
            System.exit(ExitCodeEnum.CRITICAL.ordinal());
        }
        finally {
            createFDTPropDisable();
        }
    }

    @Override
    public boolean isSupported() {
        // The result is cached in mIsSupport, so the 64-bit check runs once per instance.
        if (mIsSupport != null) {
            return mIsSupport;
        }
        if (!PlatformUtil.is64BitJava()) {
            return mIsSupport = false;
        }
        return mIsSupport = true;
    }

    public String getFlashCommand(String aFileName) {
        StringBuilder sb = new StringBuilder();
        // Example: on Windows with file X.rom this returns sum.exe -c UpdateBios --file
        // ../rom/X.rom.
        sb.append(PlatformUtil.isWindows() ? "sum.exe" : "sum");
        sb.append(UPDATEBIOS_OPTION_STR).append(aFileName);
        return sb.toString();
    }

    @Override
    public String flashBIOS(final FlashOption option) throws FlashBIOSInternalException {    
        final String aFileName = option.getRomFile() ;
        // romPath only feeds logging and the file name in the history entry; the command refers to
        // the ROM through ../rom/.
        final String romPath = Paths.get(AgentConsts.BIOS_ROM_FOLDER, aFileName).toString();
        logger.debug("ROM Path={}", romPath);
        mCache = new FlashBIOSCache();
        File file = new File(romPath);
        IPluginState state = null;
        
        // Read before the try block so the finally block can restore it on every exit path.
        ReadingPollingInterval originalInterval = ReadingPollingIntervalConfigHandler.readConfig();
        
        try {
            ReadingPollingInterval flashBiosInterval = createFlashBiosInterval(originalInterval);
            ReadingPollingIntervalConfigHandler.updatePollingInterval(flashBiosInterval);
            ThreadUtil.sleep(3000);
            
            startUpdateFlashStatusThread();

            String flashCmd = getFlashCommand(aFileName);
            logger.debug("flash Cmd ={}", flashCmd);
            String biostype = getBIOSType();
            Date sDate = new Date();
            int exitcode = executeFlash(flashCmd);
            logger.debug("Flash " + biostype + " BIOS exit code ={}", exitcode);

            String consoleStr = mConsoleResult.toString();
            // Manual-step output skips the exit-code mapping and goes down the reboot path
            // instead.
            if(consoleStr.contains(MANUAL_STEP_MESSAGE)) {
                
                // On a rerun (count 1 or more) a second manual-step result becomes a CRITICAL
                // state rather than another reboot.
                if (execCount >= 1) {
                    logger.error(CLINET_FORCE_ME_RESTART_MSG);
                    state = new PluginStateImpl(ExitCodeEnum.CRITICAL, CLINET_FORCE_ME_RESTART_MSG);
                }
                else {
                    // This service conflict is logged to history and thrown before any autoexec
                    // entry or reboot is scheduled.
                    if (consoleStr.contains("MEIx64") && consoleStr.contains("service will conflict with")) {
                        state = new PluginStateImpl(ExitCodeEnum.CRITICAL, "Service MEIx64 will conflict with SUM.");
                        writeHistoryLog(file.getName(), sDate, exitcode, state.getSummary(), null);
                        throw new FlashBIOSInternalException(state.getSummary());
                    }
                    genAutoexe(aFileName);
                    mConsoleResult.append("After reboot, System will automatically flash BIOS. Please wait...");
                    ReadingPollingIntervalConfigHandler.updatePollingInterval(originalInterval);
                    createFDTPropEnable();
                    reboot();
                    // Both shutdown commands delay the restart by one minute; if this process is
                    // still alive after two minutes, the job fails with a manual-reboot message.
                    ThreadUtil.sleep(1000 * 2 * 60);
                    mConsoleResult.append("System can't reboot normally. Please manually reboot your computer to continue the flash BIOS job."); 
                    throw new FlashBIOSInternalException(
                            "System can't reboot normally. Please manually reboot your computer to continue the flash BIOS job.");
                }
            }
            else {
                state = generateExeResult(exitcode);
            }
            
            // Here state comes from either the rerun CRITICAL branch or generateExeResult; a
            // non-OK state throws only after the history entry is written.
            writeHistoryLog(file.getName(), sDate, exitcode, state.getSummary(), null);
            if (state.getExitCode() != ExitCodeEnum.OK) {
                throw new FlashBIOSInternalException(state.getSummary());
            }
            return state.getSummary();
        } 
        catch(FlashBIOSInternalException e) {
            throw e;
        }
        catch (Exception e) {
            state = new PluginStateImpl(ExitCodeEnum.CRITICAL, e.getMessage());
            throw new FlashBIOSInternalException(state.getSummary(), e);
        } finally {
            // Runs on every exit, including the reboot-path throw; there state is still null, so
            // the cache status is left unset.
            ReadingPollingIntervalConfigHandler.updatePollingInterval(originalInterval);
            if (state != null) {
                mCache.setStatus(
                        new PluginStateImpl(state.getExitCode(), getFlashStatusResult() + "\n" + state.getSummary()));
            }
            stopUpdateFlashStatusThread();
        }
    }
    
    private void genAutoexe(String file) throws Exception {
        // The token ends with the file name and a space, so the count follows directly: file X.rom
        // with count 0 gives a line ending in "SUMFlashBIOS X.rom 1" plus CRLF.
        String cmdToken = StringUtil.apendStrings(SUMFlashBIOS.class.getName(), " ", file, " ");
        File autoexecFile = new File(SD5HomeUtil.getPath("config/autoexec.txt"));
        // The first run appends a fresh line; later runs replace every occurrence of the token
        // with the old count by the new one, e.g. "X.rom 1" becomes "X.rom 2", and rewrite the
        // whole file.
        if (0 == execCount) {
            // The java path and classpath are relative, so the line only works when started from
            // the directory holding jre, libs, plugins and config.
            String fullCmd = StringUtil.apendStrings("jre", File.separatorChar, "bin", File.separatorChar, 
                    "java -cp libs/*", File.pathSeparatorChar, "plugins/builtin/*", File.pathSeparatorChar,
                    "config ", "-Dlog4j.configurationFile=log4j2-fdt.properties ", cmdToken, ++execCount, "\r\n");
            FileUtil.append(autoexecFile, fullCmd);
        }
        else {
            String previousCmdToken = StringUtil.apendStrings(cmdToken, execCount);
            String newCmdToken = StringUtil.apendStrings(cmdToken, ++execCount);
            String content = FileUtil.getContent(autoexecFile);
            content = content.replace(previousCmdToken, newCmdToken);
            FileUtil.create(content, SD5HomeUtil.getPath("config/autoexec.txt"));
        }
    }

    private void reboot() throws Exception {
        String[] cmd = PlatformUtil.isWindows() ?
                new String[] { "cmd", "/c", "shutdown -r -t 60" } : 
                new String[] { "/bin/sh", "-c", "shutdown -r +1" };
        // The shutdown command is given a timeout of 120; any non-OK exit code throws, which
        // flashBIOS wraps as CRITICAL.
        IPluginState state = PluginInvocater.execute(cmd, 120);
        if(state.getExitCode().equals(ExitCodeEnum.OK)) {}
        else {
            throw new Exception("Reboot system failed: " + state.getSummary());
        }
    }
    
    private static void createFDTPropEnable() {
        try {
            // Writes the flag file at a relative path; an IOException is only logged, so the flash
            // continues either way.
            FileUtil.create("FDT=1", "plugins/builtin/web/WebContent/FDT.properties");
        } catch (IOException e) {
            logger.error("", e);
        }
    }
    
    private static void createFDTPropDisable() {
        try {
            FileUtil.create("FDT=0", "plugins/builtin/web/WebContent/FDT.properties");
        } catch (IOException e) {
            logger.error("", e);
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
    
    /**
     * Sets the static count, so the change affects every instance.
     */
    void setExecCount(int count) {
        execCount = count;
    }
    
    /**
     * Only the three priority intervals are replaced; the cache-update interval is copied so it
     * stays as configured.
     */
    private ReadingPollingInterval createFlashBiosInterval(ReadingPollingInterval originalInterval) {
        ReadingPollingInterval interval = new ReadingPollingInterval();
        interval.setHighPriorityInterval(HIGH_PRIORITY_ITEM_FOR_UPDATE_BIOS);
        interval.setMedPriorityInterval(MED_PRIORITY_ITEM_FOR_UPDATE_BIOS);
        interval.setLowPriorityInterval(LOW_PRIORITY_ITEM_FOR_UPDATE_BIOS);
        interval.setCacheUpdateInterval(originalInterval.getCacheUpdateInterval());
        return interval;
    }
}
