package com.velvera.ssm.sysinfo.hostinterface.credential;

import com.velvera.ssm.bmc.credential.BMCCredentialProviderException;

/**
 * Exception caught when loading credential provider
 */
public class LoadCredentialFileException extends BMCCredentialProviderException {

    /**
     * Default serial version UID
     */
    private static final long serialVersionUID = 1L;

    /**
     * Construct LoadCredentialFileException with a message and throwable
     * 
     * @param msg Detail message
     * @param e Throwable
     */
    public LoadCredentialFileException(String msg, Throwable e) {
        // Keeps the underlying failure as the cause, so the stack trace of the failed load stays
        // reachable from whoever catches this.
        super(msg, e);
    }

}
