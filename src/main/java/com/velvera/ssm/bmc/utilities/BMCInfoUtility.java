/*
 * Singleton that turns the two-byte product ID into a board model name by looking it up in a
 * properties file. The file is read again on every call, so edits take effect without a restart. A
 * read failure is only logged, and then no model is found.
 */
package com.velvera.ssm.bmc.utilities;

import com.velvera.ssm.common.SD5HomeUtil;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Locale;
import java.util.Optional;
import java.util.Properties;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Maps the product ID the BMC reports (Get Device ID) to the board model, from
 * config/bmc-models.properties (four hex digits = model).
 */
public class BMCInfoUtility {

    private static final Logger logger = LoggerFactory.getLogger(BMCInfoUtility.class);

    private static final BMCInfoUtility INSTANCE = new BMCInfoUtility();

    private BMCInfoUtility() {
    }

    public static BMCInfoUtility get() {
        return INSTANCE;
    }

    public Optional<String> convertModel(byte[] aProductId) {
        // Fewer than two bytes give no key; any bytes after the second are ignored.
        if (aProductId == null || aProductId.length < 2) {
            return Optional.empty();
        }
        // The product ID is sent least significant byte first.
        String key = String.format(Locale.ENGLISH, "%02X%02X", aProductId[1], aProductId[0]);
        Properties models = new Properties();
        try (InputStream in = new FileInputStream(SD5HomeUtil.getPath("config/bmc-models.properties"))) {
            models.load(in);
        } catch (IOException e) {
            logger.warn("Cannot read the board models: {}", e.getMessage());
        }
        // A missing, blank or whitespace-only value gives an empty Optional; a value that is found
        // is trimmed.
        return Optional.ofNullable(models.getProperty(key)).map(String::trim).filter(s -> !s.isEmpty());
    }
}
