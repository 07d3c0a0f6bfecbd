package com.velvera.ssm.agent.tray;

import java.io.IOException;

/**
 * special exception for tray application
 * 
 *
 */
public class TrayException extends IOException {

    /**
     * serialization version
     */
    private static final long serialVersionUID = -2489522964146719109L;

    /**
     * TrayException constructor
     * 
     * @param aRoot
     *            Exception
     */
    public TrayException(Throwable aRoot) {

        // Extending IOException lets callers that already handle IOException catch this exception.
        // This form keeps the root cause.
        super(aRoot);
    }

    /**
     * TrayException constructor
     * 
     * @param aMsg
     *            message
     */
    public TrayException(String aMsg) {

        super(aMsg);
    }

}
