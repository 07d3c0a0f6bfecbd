package com.velvera.ssm.sysinfo.hostinterface.credential;

import com.velvera.ssm.bmc.credential.BMCCredentialProviderException;

/**
 * Exception caught when saving credential data
 */
public class SaveCredentialFileException extends BMCCredentialProviderException {

    /**
     * Default serial version UID
     */
    private static final long serialVersionUID = 1L;

    /**
     * Construct SaveCredentialFileException with a message and throwable
     * 
     * @param msg Detail message
     * @param e Throwable
     */
    public SaveCredentialFileException(String msg, Throwable e) {
        // Keeps the underlying failure as the cause, so the stack trace of the failed save stays
        // reachable from whoever catches this.
        super(msg, e);
    }
}
