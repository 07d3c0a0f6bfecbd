/*
 * Points log4j2 at a properties file and keeps it in step with the file. configureAndWatch sets
 * the configuration location once, then replaces any earlier watcher with a DirectoryWatcher on
 * the file's folder, checking at CHECK_INTERVAL_SECONDS. On any event except a deletion, the
 * listener sets the location again and reconfigures. The method is synchronized, so concurrent
 * calls cannot leave two watchers running.
 */
package com.velvera.ssm.common.io;

import java.io.File;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.core.LoggerContext;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import com.velvera.ssm.common.directorywatcher.TypeEnum;
import com.velvera.ssm.common.directorywatcher.internal.DirectoryWatcher;

/**
 * Configures the log4j2 logging (used by code that writes through log4j2 itself) from a
 * properties file, and configures it again whenever the file changes.
 */
public final class Log4jPropertyWatcher {

    private static final Logger logger = LoggerFactory.getLogger(Log4jPropertyWatcher.class);
    private static final int CHECK_INTERVAL_SECONDS = 60;
    private static DirectoryWatcher sWatcher;

    private Log4jPropertyWatcher() {
    }

    public static synchronized void configureAndWatch(String aPath) {
        File file = new File(aPath).getAbsoluteFile();
        // The cast requires log4j-core behind the log4j2 API; otherwise it throws
        // ClassCastException.
        LoggerContext ctx = (LoggerContext) LogManager.getContext(false);
        if (file.isFile()) {
            ctx.setConfigLocation(file.toURI());
        } else {
            // A missing file only warns; the watcher is still installed below, so a later event
            // for the file loads it.
            logger.warn("Log configuration {} not found.", file);
        }
        // Stopping the old watcher first keeps repeated calls from stacking listeners that reload
        // the same file.
        if (sWatcher != null) {
            sWatcher.stop();
        }
        sWatcher = new DirectoryWatcher(file.getParent(), CHECK_INTERVAL_SECONDS);
        sWatcher.addWatch(file);
        sWatcher.addListener(aEvent -> {
            // Deleting the file keeps the configuration that was last loaded.
            if (aEvent.getType() != TypeEnum.DELETED.getValue()) {
                logger.info("Log configuration {} changed; reloading.", file);
                ctx.setConfigLocation(file.toURI());
                ctx.reconfigure();
            }
        });
        sWatcher.start();
    }
}
