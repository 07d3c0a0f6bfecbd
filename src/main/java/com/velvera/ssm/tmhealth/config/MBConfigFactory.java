/*
 * Builds an IMotherboardConfig from a motherboard configuration file or stream. The
 * single-argument read goes through FileLockHandler with an MBConfigFileHandler. The product-named
 * reads feed lines one by one into an MBConfigParser keyed by that product name and return what it
 * assembled. I/O failures come out as an unchecked RuntimeException.
 */
package com.velvera.ssm.tmhealth.config;

import com.velvera.ssm.common.io.FileLockHandler;
import com.velvera.ssm.tmhealth.model.MBConfigFileHandler;
import com.velvera.ssm.tmhealth.parser.EndState;
import com.velvera.ssm.tmhealth.parser.MBConfigParser;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Creates an {@link IMotherboardConfig} instance.
 */
public class MBConfigFactory {

    private static Logger logger = LoggerFactory.getLogger(MBConfigFactory.class);

    /**
     * Private, so the class is used only through its static methods.
     */
    private MBConfigFactory() {
        super();
    }

    public static IMotherboardConfig read(String aFile) {
        FileLockHandler fileLockHandler = new FileLockHandler(new MBConfigFileHandler(), aFile);
        // The handler's result is cast, so anything other than an IMotherboardConfig fails with
        // ClassCastException.
        return (IMotherboardConfig) fileLockHandler.read();
    }

    public static IMotherboardConfig read(String aFile, String aProductName) {
        FileInputStream fis = null;
        try {
            // A missing file is rethrown unchecked. The opened stream is closed by the stream
            // overload's try-with-resources when it closes the reader.
            fis = new FileInputStream(aFile);
        } catch (FileNotFoundException e) {
            throw new RuntimeException(e);
        }
        return read(fis, aProductName);
    }

    public static IMotherboardConfig read(InputStream aIS, String aProductName) {
        String line = null;
        MBConfigParser parser = new MBConfigParser(aProductName);

        // Parsing stops at end of input or once the parser reaches its end state
        logger.debug("parse config and find {}, {}.", aProductName, aIS);
        try (BufferedReader br = new BufferedReader(
                new InputStreamReader(aIS, StandardCharsets.UTF_8))) {
            while ((line = br.readLine()) != null) {
                parser.parse(line);
                if (parser.getState() instanceof EndState) {
                    break;
                }
            }
            logger.debug("Parse finish...");
        } catch (FileNotFoundException e) {
            throw new RuntimeException(e);
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
        return parser.getMotherboard();
    }
}
