/*
 * Checked failure to open or load a key store; it carries the underlying cause.
 */
package com.velvera.ssm.common.net.ssl;

public class KeyStoreNotFoundException extends Exception {

    private static final long serialVersionUID = 1L;

    public KeyStoreNotFoundException(String aMessage, Throwable aCause) {
        super(aMessage, aCause);
    }
}
