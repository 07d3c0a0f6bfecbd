/*
 * Lets a caller choose how an interrupted wait reacts; RESTORE_FLAG matters because catching
 * InterruptedException clears the thread's interrupt status.
 */
package com.velvera.ssm.exception;

/**
 * What to do when a wait is interrupted.
 */
@FunctionalInterface
public interface InterruptedExceptionHandler {

    /** Sets the thread's interrupted flag again, so callers up the stack see it. */
    InterruptedExceptionHandler RESTORE_FLAG = e -> Thread.currentThread().interrupt();

    void handle(InterruptedException aException);
}
