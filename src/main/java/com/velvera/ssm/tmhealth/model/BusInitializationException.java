package com.velvera.ssm.tmhealth.model;

/**
 * This is BusInitializationException which is used to throw checked bus
 * exception.
 */
public class BusInitializationException extends Exception {
    /**
     * Checked, unlike I2CException, so callers must catch or declare it.
     */
    private static final long serialVersionUID = -8172938627579040691L;

    /**
     * Create BusInitializationException with specified root cause.
     *
     * @param aRoot input error cause.
     */
    public BusInitializationException(Throwable aRoot) {
        super(aRoot);
    }

    /**
     * Create BusInitializationException with a specified message.
     *
     * @param aMsg input error message.
     */
    public BusInitializationException(String aMsg) {
        super(aMsg);
    }

    /**
     * Create BusInitializationException with specified root cause and message.
     *
     * @param aRoot input error cause.
     * @param aMsg input error message.
     */
    public BusInitializationException(Throwable aRoot, String aMsg) {
        // Uses the message as given rather than one built from the cause. initCause is allowed
        // here only because super(aMsg) leaves the cause unset.
        super(aMsg);
        initCause(aRoot);
    }
}
