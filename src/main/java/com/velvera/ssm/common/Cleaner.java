/*
 * Static helpers for finally blocks and shutdown paths. The overload is chosen by the argument's
 * static type.
 */
package com.velvera.ssm.common;

import java.util.Collection;
import java.util.Map;
import java.util.concurrent.ExecutorService;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Releases a resource quietly: closes a stream or socket, shuts an executor down, empties a
 * collection or map. A null argument is ignored.
 */
public final class Cleaner {

    private static final Logger logger = LoggerFactory.getLogger(Cleaner.class);

    private Cleaner() {
    }

    public static void close(AutoCloseable aCloseable) {
        if (aCloseable == null) {
            return;
        }
        try {
            aCloseable.close();
        } catch (Exception e) {
            // Failures are swallowed and logged only at debug level, so the caller can go on with
            // the rest of its cleanup.
            logger.debug("close failed: {}", e.getMessage());
        }
    }

    public static void close(ExecutorService aExecutor) {
        if (aExecutor != null) {
            // shutdownNow interrupts running tasks and returns without waiting for them to end.
            aExecutor.shutdownNow();
        }
    }

    public static void close(Collection<?> aCollection) {
        if (aCollection != null) {
            aCollection.clear();
        }
    }

    public static void close(Map<?, ?> aMap) {
        if (aMap != null) {
            aMap.clear();
        }
    }
}
