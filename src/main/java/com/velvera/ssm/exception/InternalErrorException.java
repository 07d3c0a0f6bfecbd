/*
 * Unchecked, so it passes through methods that have no throws clause; Errors.asRuntime uses the
 * two-argument form, which takes the cause first and the message second.
 */
package com.velvera.ssm.exception;

/**
 * An error inside the program that the caller cannot put right.
 */
public class InternalErrorException extends RuntimeException {

    private static final long serialVersionUID = 1L;

    public InternalErrorException(String aMessage) {
        super(aMessage);
    }

    public InternalErrorException(Throwable aCause) {
        super(aCause);
    }

    public InternalErrorException(Throwable aCause, String aMessage) {
        super(aMessage, aCause);
    }
}
