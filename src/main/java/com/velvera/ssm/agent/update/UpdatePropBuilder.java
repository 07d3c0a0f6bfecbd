/*
 * Fills an UpdateContext from a properties file, reading keys that end in WIN or LINUX according
 * to PlatformUtil.isWindows. build stores the context and then loads the file. Each list value has
 * its double quotes removed and is split on commas. If the file is absent or any step of loading
 * throws, hardcoded defaults for the same platform are written over the context instead. The
 * Properties object is static, so every instance loads into one shared table.
 */
package com.velvera.ssm.agent.update;

import com.velvera.ssm.agent.Bootstrap;
import com.velvera.ssm.agent.UpdateTypeEnum;
import com.velvera.ssm.common.Consts;
import com.velvera.ssm.common.PlatformUtil;
import com.velvera.ssm.common.io.FileUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.Properties;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * UpdatePropBuilder is responsible for loading parameters from 'bootstrap.properties'
 **/
public class UpdatePropBuilder implements IUpdateBuilder {

    private static Logger logger = LoggerFactory.getLogger(Bootstrap.class);
    private static String ABSOLUTE_PROPERTY_FILE = "./bootstrap/config/bootstrap.properties";
    /**
     * Shared by all instances; load adds keys without clearing earlier ones, so a key missing from
     * a later file can still resolve from an earlier load.
     */
    private static Properties mProperties = new Properties();

    private String mFile = null;
    private UpdateContext mUpdateContext = null;

    public UpdatePropBuilder() {
        logger.debug("\nbootstrap.properties = " + new File(ABSOLUTE_PROPERTY_FILE).getAbsoluteFile());
        mFile = ABSOLUTE_PROPERTY_FILE;
    }

    public UpdatePropBuilder(String aPropertyFile) {
        mFile = aPropertyFile;
    }

    @Override
    public void build(UpdateContext aUpdateContext) {
        mUpdateContext = aUpdateContext;
        // The context must be stored first because both the file loading and the defaults write
        // into it.
        init(mFile);
    }

    /**
     * Load properties from bootstrap.properties. <p>
     * 
     * If the file is not existed or fail to load default values are used.
     * The properties is stored in class-UpdateContext.
     * 
     * @param aPropertyFile the path of {@link bootstrap.properties}
     */
    private void init(String aPropertyFile) {
        boolean hasError = false;
        if (FileUtil.isExist(aPropertyFile)) {
            hasError = loadFromFile(aPropertyFile);
        } else {
            logger.debug("\nCannot find " + aPropertyFile + ". Use default values.");
            hasError = true;
        }

        // Defaults only overwrite the fields they set; deleted files, restart services and resume
        // processes keep whatever the context already held, including a deleted-files value read
        // before a failure.
        if (hasError) {
            useDefaultValues();
        }
    }

    private boolean loadFromFile(String aPropertyFile) {
        boolean hasError = false;
        String keyword = null;
        try (InputStreamReader fr = new InputStreamReader(new FileInputStream(aPropertyFile),
                StandardCharsets.UTF_8)) {
            mProperties.load(fr);
            if (PlatformUtil.isWindows()) {
                keyword = "WIN";
            } else {
                keyword = "LINUX";
            }
            // The value of the file is separated by a comma (,).
            mUpdateContext.setBackupFiles(mProperties.getProperty("BACKUP_FILE_" + keyword).replace("\"", "")
                    .split(","));
            // Example: a value of "libs","plugins" loses its quotes to become libs,plugins and
            // splits to {libs, plugins}; spaces around commas are kept. A missing key makes
            // getProperty return null and the replace call throw, which ends loading with an
            // error.
            mUpdateContext.setCopiedFiles(mProperties.getProperty("COPY_FILE_" + keyword).replace("\"", "")
                    .split(","));
            mUpdateContext.setDeletedFiles(mProperties.getProperty("DELETE_FILE_" + keyword).replace("\"", "")
                    .split(","));
            mUpdateContext.setChangeExecModeFiles(mProperties.getProperty("CHMOD_EXEC_MODE_" + keyword)
                    .replace("\"", "").split(","));
            mUpdateContext.setStopServices(mProperties.getProperty("STOP_SERVICE_" + keyword).replace("\"", "")
                    .split(","));
            mUpdateContext.setKillProcesses(mProperties.getProperty("KILL_PROC_CMD_" + keyword).replace("\"", "")
                    .split(","));
            mUpdateContext.setRestartProcesses(mProperties.getProperty("RESTART_PROC_CMD_" + keyword).replace("\"", "")
                    .split(","));
            // valueOf throws on a missing or unknown name, which also leads to the defaults; it
            // runs last, so all the lists above are already written when it fails.
            mUpdateContext.setUpdateType(UpdateTypeEnum.valueOf(mProperties.getProperty("UPDATE_TYPE")));

        } catch (FileNotFoundException e1) {
            hasError = true;
        } catch (IOException e2) {
            hasError = true;
        } catch (Throwable t) {
            // Catching Throwable turns any failure, including a NullPointerException from a
            // missing key, into the default fallback rather than an exception out of build.
            hasError = true;
        }
        return hasError;
    }

    private void useDefaultValues() {
        // The key is placed in both wrapper config file names, for example
        // wrapper-<key>-windows.conf on Windows.
        String sd5 = Consts.SD5_KEY;
        String keyword = null;
        if (PlatformUtil.isWindows()) {
            keyword = "windows";
            mUpdateContext.setChangeExecModeFiles(new String[] {});
            mUpdateContext.setStopServices(new String[] {"snmp"});
            mUpdateContext.setKillProcesses(new String[] {});
            mUpdateContext.setRestartProcesses(new String[] {});
        } else {
            keyword = "linux";
            mUpdateContext.setChangeExecModeFiles(new String[] {"libs/native/snmpagent"});
            mUpdateContext.setStopServices(new String[] {});
            mUpdateContext.setKillProcesses(new String[] {});
            mUpdateContext.setRestartProcesses(new String[] {});
        }

        // backup the essential files before updating
        mUpdateContext.setBackupFiles(new String[] {"certificates", "libs",
                "plugins", "agent.cfg", "wrapper-" + sd5 + "-" + keyword + ".conf",
                "wrapper-" + sd5 + "-license.conf", "version.properties", "version.agent.properties" });

        // files to copy during updating
        mUpdateContext.setCopiedFiles(new String[] {"log4j2.properties", "libs",
                "plugins/builtin", "version.properties", "version.agent.properties",
                "wrapper-" + sd5 + "-" + keyword + ".conf",
                "wrapper-" + sd5 + "-license.conf" });
        // Defaults select VERSION_DATE, so UpdateFileBuilder then compares build dates.
        mUpdateContext.setUpdateType(UpdateTypeEnum.VERSION_DATE);
    }
}
