/*
 * Maps each agent configuration type to a fixed file path under the config folder of
 * Consts.SD5_PATH, filled once at class load. Callers can look up one path or delete every mapped
 * file.
 */
package com.velvera.ssm.dao.util;

import com.velvera.ssm.common.Consts;
import com.velvera.ssm.common.io.FileUtil;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class AgentConfigUtil {
    static Logger logger = LoggerFactory.getLogger(AgentConfigUtil.class);

    /**
     * Written only in the static initializer and only read afterwards, so lookups and the deletion
     * loop always see the same three entries.
     */
    private static Map<AgentConfigEnum, String> configMap = new HashMap<>();
    static {
        String configPath = Consts.SD5_PATH + "/config/";
        configMap.put(AgentConfigEnum.STORAGE, configPath + "storageconfig.xml");
        configMap.put(AgentConfigEnum.LSIRAID, configPath + "lsiraidconfig.xml");
        configMap.put(AgentConfigEnum.MEMORY, configPath + "memoryhealth.properties");
    }

    /**
     * @param aConfigType Configuration's type.
     */
    public static String getConfigPath(AgentConfigEnum aConfigType) {
        // Returns null for a type that has no entry in the map.
        return configMap.get(aConfigType);
    }

    /**
     * Remove all the configuration files.
     */
    public static synchronized void removeAllConfigFile() {
        // A failed delete is logged and the loop moves on, so one file that cannot be removed does
        // not stop the others.
        for (String configPath : configMap.values()) {
            try {
                FileUtil.delete(configPath);
            } catch (IOException e) {
                logger.error("delete config failed.", e);
            }
        }
    }
}
