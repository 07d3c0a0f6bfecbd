/*
 * There is one shared instance, reached through get(), because the private constructor prevents
 * any other. Once it is set as a thread's handler, the JVM calls uncaughtException when that
 * thread dies from a throwable, and the throwable is logged at error level with its stack trace.
 */
package com.velvera.ssm.exception;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Logs an exception that ended a thread.
 */
public final class DefaultErrorHandler implements Thread.UncaughtExceptionHandler {

    private static final Logger logger = LoggerFactory.getLogger(DefaultErrorHandler.class);
    private static final DefaultErrorHandler INSTANCE = new DefaultErrorHandler();

    private DefaultErrorHandler() {
    }

    public static DefaultErrorHandler get() {
        return INSTANCE;
    }

    @Override
    public void uncaughtException(Thread aThread, Throwable aError) {
        logger.error("Uncaught exception in thread " + aThread.getName(), aError);
    }
}
