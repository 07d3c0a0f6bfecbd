/*
 * Serves tmhealth settings from a properties file that is loaded into one static Properties object
 * when the class initialises; reloadConfig and saveConfig replace that shared object. Typed
 * getters go through one generic lookup: first the file's properties, then JVM system properties,
 * then a default when the key is absent, the parser returns null or it throws
 * NumberFormatException. Static testing flags set through setters override the RMCP and cache
 * answers. IPMI availability and KCS mode come from IpmiUtil rather than the file.
 */
package com.velvera.ssm.tmhealth.ipmi;

import com.velvera.ssm.common.SD5HomeUtil;
import com.velvera.ssm.common.StringUtil;
import com.velvera.ssm.common.io.FileUtil;
import com.velvera.ssm.ipmi.IpmiUtil;
import com.velvera.ssm.ipmi.PowerSupplyCategoryEnum;

import java.io.File;
import java.util.Locale;
import java.util.Properties;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class HealthInfoConfigHelper {

    private static final String KEY_IS_USE_RMCP_IPMI = "ipmi.isUseRmcpIPMI";

    private static final String KEY_AST1400_I2C_CLCOK = "i2c.ast1400.clock";

    private static final String KEY_DETECT_PWS_TYPE = "type.detectpws";

    private static final String KEY_USE_BUS_MUTEX = "useBusMutex";

    private static final String KEY_BUS_MUTEX_TIMEOUT = "busMutexTimeout";

	/**
	 * A comma separated list of server hardware models which skip the PWS detection.
	 */
    private static final String KEY_MBS_NOT_DETECT_PWS = "not.detectpws.motherboards";
    /**
     * This key defines the refresh interval of the cache.
     */
    private static final String KEY_CACHE_INTERVAL = "cacheInterval";

    private static final String KEY_USE_CAHCE = "useCache";

    private static Logger logger = LoggerFactory.getLogger(HealthInfoConfigHelper.class);

    private static final String KEY_IPMI_IP = "ipmi.ip";

    private static final String KEY_IPMI_ID = "ipmi.username";

    private static final String KEY_IPMI_PASSWD = "ipmi.password";

    /**
     * Test switches, changed only through the static setters; while isTesting is true,
     * isUseRmcpIPMI returns testingIsUseRmcpIPMI, and isUseCache returns false if isUseCacheFile
     * is off.
     */
    private static boolean isTesting = false;

    private static boolean isUseCacheFile = true;

    /**
     * Read and written only through its accessor pair; no configuration key feeds it.
     */
    private static boolean isUseCacheMemory = true;

    private static boolean testingIsUseRmcpIPMI = true;

    @FunctionalInterface
    private static interface PropValueParser<T> {
        T parse(String valueFromConfig);
    }

    /**
     * Replaced as a whole by reloadConfig and saveConfig, which are synchronized; the getters read
     * it without locking.
     */
    private static Properties prop = getConfig();

    private static <T> T getValFromProp(String key, T defaultVal, PropValueParser<T> parser) {
        try {
            // Values are cast to String, so the Properties must hold string values; a file value
            // wins over a system property with the same key.
            String value = (String) prop.get(key);
            if (value == null) {
                value = System.getProperty(key);
            }
            if(value == null) {
                return defaultVal;
            }
            T parsedValue = parser.parse(value);
            // A null parse result also yields the default; a NumberFormatException from the parser
            // is logged and yields the default, while other exceptions propagate.
            return parsedValue == null ? defaultVal : parsedValue;
        } catch (NumberFormatException e) {
            logger.warn("{} format error. Use the deafult value: {}", key, defaultVal);
            return defaultVal;
        }
    }

    /**
     * Retrieve an integer value from the configurations. If the effective value does
     * not exist or the format is incorrect, then return the default value.
     *
     * @param key The key of the property
     * @param defaultVal The default value which will be returned if the effective value was incorrectly set.
     * @return The value of the property.
     */
    private static Integer getValFromProp(String key, Integer defaultVal) {
        return getValFromProp(key, defaultVal, StringUtil::getIntegerValue);
    }

    private static Boolean getValFromProp(String key, Boolean defaultVal) {
        return getValFromProp(key, defaultVal, StringUtil::getBooleanValue);
    }

    private static String getValFromProp(String key, String defaultVal) {
        return getValFromProp(key, defaultVal, value -> value);
    }

    public static boolean isRedetectWithIPMIMode() {
        String kcsProp = IpmiUtil.getKcsReadyProp();

        // Only a non-empty KCS ready property counts; Boolean.parseBoolean turns any text other
        // than true, in any letter case, into false.
        if (null != kcsProp && !kcsProp.isEmpty()) {
            return Boolean.parseBoolean(kcsProp);
        }

        return false;
    }

    public static boolean isIPMIAvailable() {
        return IpmiUtil.getKcsReadyConfig();
    }

    public static String getIPMIAddress() {
        return getValFromProp(KEY_IPMI_IP, "127.0.0.1");
    }

    public static String getIPMIUsername() {
        return getValFromProp(KEY_IPMI_ID, "ADMIN");
    }

    public static String getIPMIPassword() {
        return getValFromProp(KEY_IPMI_PASSWD, "ADMIN");
    }

    public static Properties getConfig() {
        File f = getConfigFile();
        return FileUtil.getProperties(f.getAbsolutePath());
    }

    public synchronized static void reloadConfig() {
        prop = getConfig();
    }

    public static synchronized void saveConfig(Properties prop) {
        File f = getConfigFile();
        FileUtil.savePropertyValue(f.getAbsolutePath(), prop);
        // The given object becomes the shared prop after it is written, so later getters see it
        // without a reload.
        HealthInfoConfigHelper.prop = prop;
    }

    private static File getConfigFile() {
        // Search order:
        // 1. home/config
        // 2. home
        // 3. current/config
        // 4. current
        File f = new File(SD5HomeUtil.getPath("config/tmhealth.properties"));
        if(f.exists()) {
            return f;
        }

        f = new File(SD5HomeUtil.getPath("tmhealth.properties"));
        if(f.exists()) {
            return f;
        }

        f = new File("config/tmhealth.properties");
        if (f.exists()) {
            return f;
        }

        // Returned without an existence check, so when no candidate exists both reads and
        // saveConfig use tmhealth.properties in the working directory.
        return new File("tmhealth.properties");
    }

    public static boolean isUseRmcpIPMI() {
        if (isTesting) {
            return testingIsUseRmcpIPMI;
        }
        return getValFromProp(KEY_IS_USE_RMCP_IPMI, false);
    }

    public static boolean isUseCache() {
        if (isTesting && !isUseCacheFile) {
            return false;
        }

        return getValFromProp(KEY_USE_CAHCE, false);
    }

    public static int getCacheRefreshInterval() {
        return getValFromProp(KEY_CACHE_INTERVAL, 10000);
    }

    /**
	 * Return if the PWS of a server hardware model needs to be detected, i.e. the
	 * model is not in the configured list of models that skip the detection.
	 */
	public static boolean isNeedToDetectPWS(String motherboard) {
		// Read from the file properties only, with no system property fallback; without the key
		// every model is detected.
		String notSupportMBString = prop.getProperty(KEY_MBS_NOT_DETECT_PWS);
		if (notSupportMBString == null) {
			return true;
		}
		String upperMBName = motherboard.toUpperCase(Locale.ENGLISH);
		// model names are compared case-insensitively
		String[] notSupportMBs = notSupportMBString.trim().toUpperCase(Locale.ENGLISH).split(",");
		for (String mb : notSupportMBs) {
			if (mb.equals(upperMBName)) {
				return false;
            }
        }
        return true;
    }

    public static boolean isTesting() {
        return isTesting;
    }

    public static void setTesting(boolean isTesting) {
        HealthInfoConfigHelper.isTesting = isTesting;
    }

    public static void setUseCacheFile(boolean isUseCacheFile) {
        HealthInfoConfigHelper.isUseCacheFile = isUseCacheFile;
    }

    public static boolean isUseCacheMemory() {
        return isUseCacheMemory;
    }

    public static void setUseCacheMemory(boolean aIsUseCacheMemory) {
        isUseCacheMemory = aIsUseCacheMemory;
    }

    public static PowerSupplyCategoryEnum getPWSDetectionType(String modelName) {
        // Models listed under not.detectpws.motherboards get NONE; all others get the configured
        // default type.
        if(isNeedToDetectPWS(modelName)) {
            return getDefaultPWSDetectionType();
        }

        return PowerSupplyCategoryEnum.NONE;
    }

    /**
     * The configured PWS detection type, PMBus if none is configured.
     * @return
     */
    public static PowerSupplyCategoryEnum getDefaultPWSDetectionType() {
        // Read directly from the file properties with no system property fallback; any value that
        // parse maps to null, an absent key included, falls back to PMBUS.
        PowerSupplyCategoryEnum type = PowerSupplyCategoryEnum.parse((String) prop.get(KEY_DETECT_PWS_TYPE));
        return type == null ? PowerSupplyCategoryEnum.PMBUS : type;
    }

    public static int getAST1400I2CClock() {
        return getValFromProp(KEY_AST1400_I2C_CLCOK, 10000);
    }

    public static int getBusMutexTimeout() {
        return getValFromProp(KEY_BUS_MUTEX_TIMEOUT, 5000);
    }
    public static boolean useBusMutex() {
        return getValFromProp(KEY_USE_BUS_MUTEX, true);
    }

}
