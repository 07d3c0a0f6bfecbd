/*
 * Hands out identifiers: random UUID strings, and numeric ids that follow the clock and never
 * repeat within the process.
 */
package com.velvera.ssm.common;

import java.util.UUID;
import java.util.concurrent.atomic.AtomicLong;

public final class UniqueIdUtil {

    private static final AtomicLong sLastId = new AtomicLong();

    private UniqueIdUtil() {
    }

    public static String getUUID() {
        return UUID.randomUUID().toString();
    }

    /** Returns an id based on the current time, larger than every id returned before. */
    public static long getLongId() {
        // Two calls in the same millisecond get, for example, 1000 then 1001, so ids can run ahead
        // of the clock.
        return sLastId.updateAndGet(last -> Math.max(last + 1, System.currentTimeMillis()));
    }
}
