/*
 * Checked failure to write a key store back, wrapping the I/O or security cause.
 */
package com.velvera.ssm.common.net.ssl;

public class KeyStoreSaveException extends Exception {

    private static final long serialVersionUID = 1L;

    public KeyStoreSaveException(String aMessage, Throwable aCause) {
        super(aMessage, aCause);
    }
}
