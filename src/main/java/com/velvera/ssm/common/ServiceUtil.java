/*
 * Controls and queries named OS services by running the platform's service tool and reading its
 * text output. Every operation goes through run. run merges error output, waits at most a minute
 * and turns any failure into an empty string. As a result the query methods return false instead
 * of throwing when the tool is missing or hangs.
 */
package com.velvera.ssm.common;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.Charset;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Starts, stops and queries OS services: "sc" on Windows, "systemctl" elsewhere.
 */
public final class ServiceUtil {

    private static final Logger logger = LoggerFactory.getLogger(ServiceUtil.class);
    private static final int TIMEOUT_SECONDS = 60;

    private ServiceUtil() {
    }

    public static boolean isServiceStartup(String aName) {
        if (PlatformUtil.isWindows()) {
            // sc prints the state as a word such as RUNNING, found here by a plain substring test.
            return run("sc", "query", aName).contains("RUNNING");
        }
        // systemctl is-active prints one word; trim removes the trailing newline.
        return "active".equals(run("systemctl", "is-active", aName).trim());
    }

    public static boolean isServiceStopped(String aName) {
        if (PlatformUtil.isWindows()) {
            return run("sc", "query", aName).contains("STOPPED");
        }
        String state = run("systemctl", "is-active", aName).trim();
        // A failed unit is not running, so it counts as stopped; other states such as activating,
        // or empty output, are neither started nor stopped.
        return "inactive".equals(state) || "failed".equals(state);
    }

    public static void startService(String aName) {
        // Output and exit status are discarded; callers confirm the outcome through
        // isServiceStartup or isServiceStopped.
        run(PlatformUtil.isWindows() ? "sc" : "systemctl", "start", aName);
    }

    public static void stopService(String aName) {
        run(PlatformUtil.isWindows() ? "sc" : "systemctl", "stop", aName);
    }

    /** The command's output; "" if it cannot be run. */
    private static String run(String... aCommand) {
        List<String> cmd = Arrays.asList(aCommand);
        try {
            // Merging error output means messages from the tool end up in the returned text.
            Process p = new ProcessBuilder(cmd).redirectErrorStream(true).start();
            if (!p.waitFor(TIMEOUT_SECONDS, TimeUnit.SECONDS)) {
                p.destroyForcibly();
                return "";
            }
            String out;
            try (InputStream is = p.getInputStream()) {
                out = new String(is.readAllBytes(), Charset.defaultCharset());
            }
            return out;
        } catch (IOException e) {
            logger.debug("{} failed: {}", cmd, e.getMessage());
            return "";
        } catch (InterruptedException e) {
            // Restores the interrupt flag so callers further up still see the interruption.
            Thread.currentThread().interrupt();
            return "";
        }
    }
}
