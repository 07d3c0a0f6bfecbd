/*
 * Checked exception carrying the cause of a failed key lookup, encryption or decryption.
 */
package com.velvera.ssm.sysinfo.hostinterface.credential;

public class BMCCredentialEncryptorException extends Exception {
    private static final long serialVersionUID = 1L;

    public BMCCredentialEncryptorException(String message, Throwable e) {
        super(message, e);
    }
}
