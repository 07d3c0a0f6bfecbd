/*
 * Counts the WMI instances matching a WQL query by running a one-line PowerShell command and
 * parsing the number it prints. Any failure, a timeout or a non-Windows platform reads as zero.
 */
package com.velvera.ssm.common;

import java.io.InputStream;
import java.nio.charset.Charset;
import java.util.concurrent.TimeUnit;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Windows Management Instrumentation queries, run through PowerShell.
 */
public final class WMIUtil {

    private static final Logger logger = LoggerFactory.getLogger(WMIUtil.class);

    private WMIUtil() {
    }

    /** How many instances the WQL query finds; 0 if it cannot be run (e.g. not on Windows). */
    public static int getInstanceNumbers(String aQuery) {
        if (!PlatformUtil.isWindows()) {
            return 0;
        }
        // Wrapping the result in @() makes Count work when the query finds one object or none;
        // inner double quotes are escaped with PowerShell's backtick.
        String script = "@(Get-CimInstance -Query \"" + aQuery.replace("\"", "`\"") + "\").Count";
        try {
            Process p = new ProcessBuilder("powershell", "-NoProfile", "-Command", script).redirectErrorStream(true).start();
            // Output is read only after the process exits; a query still running after 60 seconds
            // is killed.
            if (!p.waitFor(60, TimeUnit.SECONDS)) {
                p.destroyForcibly();
                logger.debug("WMI query timed out");
                return 0;
            }
            String out;
            try (InputStream is = p.getInputStream()) {
                out = new String(is.readAllBytes(), Charset.defaultCharset()).trim();
            }
            // Non-numeric output, such as PowerShell error text merged from stderr, throws here
            // and is caught below as 0.
            return Integer.parseInt(out);
        } catch (Exception e) {
            logger.debug("WMI query failed: {}", e.getMessage());
            return 0;
        }
    }
}
