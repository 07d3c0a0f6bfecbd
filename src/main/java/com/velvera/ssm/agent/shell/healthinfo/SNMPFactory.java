/*
 * Creates SNMP plugin objects on request, but only for plugins switched on in a properties file.
 * The file is found and loaded lazily on the first enabled check: the path is kept in one static
 * field and the loaded properties in another, and both stay cached until reset clears them.
 * setConfigPath lets a caller choose the path, but it only takes effect while the properties have
 * not yet been loaded. createSNMPFactory checks the "<constant name>.enabled" key and then maps
 * the enum constant to its implementation class.
 */
package com.velvera.ssm.agent.shell.healthinfo;

import com.velvera.ssm.agent.shell.healthinfo.plugin.AgentImp;
import com.velvera.ssm.agent.shell.healthinfo.plugin.BMCImpl;
import com.velvera.ssm.agent.shell.healthinfo.plugin.BaseboardImp;
import com.velvera.ssm.agent.shell.healthinfo.plugin.BiosImp;
import com.velvera.ssm.agent.shell.healthinfo.plugin.ChassisImpl;
import com.velvera.ssm.agent.shell.healthinfo.plugin.ComputerSystemImpl;
import com.velvera.ssm.agent.shell.healthinfo.plugin.DmiEventLogImpl;
import com.velvera.ssm.agent.shell.healthinfo.plugin.HealthImp;
import com.velvera.ssm.agent.shell.healthinfo.plugin.OSImp;
import com.velvera.ssm.agent.shell.healthinfo.plugin.PhysicalMemImp;
import com.velvera.ssm.agent.shell.healthinfo.plugin.PowerSupplyImpl;
import com.velvera.ssm.agent.shell.healthinfo.plugin.ProcessorImp;
import com.velvera.ssm.agent.shell.healthinfo.plugin.RaidImp;
import com.velvera.ssm.agent.shell.healthinfo.plugin.SNMPPluginEnum;
import com.velvera.ssm.agent.shell.healthinfo.plugin.SmartDiskImp;
import com.velvera.ssm.common.Consts;
import com.velvera.ssm.common.SD5HomeUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.Properties;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Responsible for accessing SNMP plugin.
 *
 */
public class SNMPFactory {

    /**
     * Null means not loaded yet; after the first load it stays non-null, even if the file could
     * not be read.
     */
    private static Properties mConfigProp;
    private static Logger logger = LoggerFactory.getLogger(SNMPFactory.class);
    private static String mConfigPath;

    private SNMPFactory() {

    }

    /**
     * Load configuration properties.
     *
     * @param aConfigPath configuration file path.
     */
    private static void initConfigProp(String aConfigPath) {
        // The empty Properties object is assigned before reading, so a null path or a failed read
        // leaves every plugin disabled rather than retrying on later calls.
        mConfigProp = new Properties();
        if (aConfigPath != null) {
            try (InputStreamReader fr = new InputStreamReader(new FileInputStream(aConfigPath), StandardCharsets.UTF_8)) {
                mConfigProp.load(fr);
            } catch (IOException e) {
                logger.warn("Read SAC config fail:", e);
            }
        }
    }

    /**
     * Get configuration file path.
     *
     * @return configuration file path, or <code>null</code> if none exists.
     */

    private static String getConfigPath() {
        // Tries the config folder under the home path first, then the same file under the SD5_NAME
        // folder, and returns null when neither exists.
        if (mConfigPath != null) {
            return mConfigPath;
        }
        mConfigPath = SD5HomeUtil.getPath("config" + File.separatorChar + Consts.SD5_COMMANDNAME + ".properties");
        if (new File(mConfigPath).exists()) {
            return mConfigPath;
        }
        mConfigPath = SD5HomeUtil.getPath(Consts.SD5_NAME + File.separatorChar +
                "config" + File.separatorChar + Consts.SD5_COMMANDNAME + ".properties");
        if (new File(mConfigPath).exists()) {
            return mConfigPath;
        }
        return null;
    }

    /**
     * Package-private path override; it must be set before the first checkEnabled call, or after
     * reset, to be used.
     */
    static void setConfigPath(String aConfigPath) {
        mConfigPath = aConfigPath;
    }
    /**
     * Check whether the given plugin is enabled in the configuration.
     *
     * @return <code>true</code> if the plugin is enabled, otherwise <code>false</code>.
     */

    private static boolean checkEnabled(SNMPPluginEnum aEnum) {
        if (mConfigProp == null) {
            initConfigProp(getConfigPath());
        }
        // Key is built from the enum constant name, for example BIOS gives "BIOS.enabled"; only
        // the text "true", in any letter case, enables the plugin, and an absent key means
        // disabled.
        String key = aEnum.name() + ".enabled";
        if (mConfigProp.containsKey(key)) {
            return Boolean.parseBoolean(mConfigProp.getProperty(key));
        } else {
            return false;
        }
    }
    /**
     * Create new SNMP plugin.
     *
     * @return ISNMPPlugin, or <code>null</code> if the plugin is not enabled.
     */
    public static ISNMPPlugin createSNMPFactory(SNMPPluginEnum condition) {
        // Stays null for a disabled plugin and for any constant that reaches the default branch,
        // so callers must check for null.
        ISNMPPlugin snmpPlugin = null;
        if (!checkEnabled(condition)) {
            return null;
        }
        switch (condition) {
            case HealthInfo: {
                snmpPlugin = new HealthImp();
                break;
            }
            case PhysicalMem: {
                snmpPlugin = new PhysicalMemImp();
                break;
            }
            case SMARTHD: {
                snmpPlugin = new SmartDiskImp();
                break;
            }
            case PROCESSOR: {
                snmpPlugin = new ProcessorImp();
                break;
            }
            case BIOS: {
                snmpPlugin = new BiosImp();
                break;

            }
            case BASEBOARD: {
                snmpPlugin = new BaseboardImp();
                break;
            }
            case BMC: {
                snmpPlugin = new BMCImpl();
                break;
            }
            case OS: {
                snmpPlugin = new OSImp();
                break;
            }

            case DMI_EVENT_LOG: {
                snmpPlugin = new DmiEventLogImpl();
                break;
            }
            case AGENT: {
                snmpPlugin = new AgentImp();
                break;
            }
            case RAID: {
                snmpPlugin = new RaidImp();
                break;
            }
            case POWER_SUPPLY: {
                snmpPlugin = new PowerSupplyImpl();
                break;
            }
            case CHASSIS: {
                snmpPlugin = new ChassisImpl();
                break;
            }
            case COMPUTER_SYSTEM: {
                snmpPlugin = new ComputerSystemImpl();
                break;
            }
            default:
                break;
        }
        return snmpPlugin;
    }

    //clear cached configuration data.
    static void reset() {
        // With both fields null, the next checkEnabled resolves the path again and rereads the
        // file.
        mConfigPath = null;
        mConfigProp = null;
    }
}
