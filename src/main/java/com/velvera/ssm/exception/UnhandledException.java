/*
 * An unchecked exception that carries either a message or a cause, so methods throwing it need no
 * throws clause.
 */
package com.velvera.ssm.exception;

/**
 * An operation or case the code does not handle.
 */
public class UnhandledException extends RuntimeException {

    private static final long serialVersionUID = 1L;

    public UnhandledException(String aMessage) {
        super(aMessage);
    }

    public UnhandledException(Throwable aCause) {
        super(aCause);
    }
}
