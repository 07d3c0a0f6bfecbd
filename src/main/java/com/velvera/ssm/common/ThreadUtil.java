/*
 * Wraps Thread.sleep so callers need not catch InterruptedException. One form restores the
 * interrupt flag and returns, the other hands the exception to a caller-supplied handler.
 */
package com.velvera.ssm.common;

import com.velvera.ssm.exception.InterruptedExceptionHandler;

public final class ThreadUtil {

    private ThreadUtil() {
    }

    /**
     * Sleeps the given milliseconds. An interrupt ends the sleep early and keeps the thread's
     * interrupted flag set.
     */
    public static void sleep(long aMillis) {
        try {
            Thread.sleep(aMillis);
        } catch (InterruptedException e) {
            // Setting the flag again lets loops above test isInterrupted and stop.
            Thread.currentThread().interrupt();
        }
    }

    /** Sleeps the given milliseconds; an interrupt ends the sleep and goes to the handler. */
    public static void sleep(long aMillis, InterruptedExceptionHandler aHandler) {
        try {
            Thread.sleep(aMillis);
        } catch (InterruptedException e) {
            // The flag stays cleared here; the handler decides what happens.
            aHandler.handle(e);
        }
    }
}
