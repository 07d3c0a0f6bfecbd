package com.velvera.ssm.tmhealth.config.memddr;

import com.velvera.ssm.tmhealth.parser.EndState;
import com.velvera.ssm.tmhealth.parser.memdimmini.MemDIMMConfigParser;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;

/**
 * Factory of MemoryDDR3 Temperture Configuration Generation.
 *
 */
public class MemDIMMConfigFactory {

    /**
     * Constructor.
     *
     */
    private MemDIMMConfigFactory() {
    }

    /**
     * Load config data from the file.
     *
     * @param aFile
     *            Name of the cofiguration file.
     * @param aProductName
     *            The accroding product name.
     * @return The Memory DIMM Temperature configuration.
     */
    public static IMemDIMMConfig read(final String aFile,
                                      final String aProductName) {
        FileInputStream fis = null;

        try {
            // A missing file becomes an unchecked exception. The opened stream is passed on and
            // closed by the stream overload.
            fis = new FileInputStream(aFile);
        } catch (final FileNotFoundException e) {
            throw new RuntimeException(e);
        }

        return read(fis,
                    aProductName);
    }

    /**
     * Load config data from the input stream.
     *
     * @param aIS
     *            The input stream that keeps the config data.
     * @param aProductName
     *            The accroding product name.
     * @return The Memory DIMM Temperature configuration.
     */
    public static IMemDIMMConfig read(final InputStream aIS,
                                      final String aProductName) {
        String line = null;
        final MemDIMMConfigParser parser = new MemDIMMConfigParser(aProductName);

        // Closing the reader also closes aIS, so the caller's stream is closed when this returns.
        try (BufferedReader br = new BufferedReader(new InputStreamReader(aIS,
                StandardCharsets.UTF_8))) {
            while ((line = br.readLine()) != null) {
                parser.parse(line);

                // Reading stops once the parser reaches EndState, and later lines are never read.
                if (parser.getState() instanceof EndState) {
                    break;
                }
            }
        } catch (final FileNotFoundException e) {
            throw new RuntimeException(e);
        } catch (final IOException e) {
            throw new RuntimeException(e);
        }

        // If the input ends before EndState, whatever the parser has built so far is still
        // returned.
        return parser.getMemDIMM();
    }
}
