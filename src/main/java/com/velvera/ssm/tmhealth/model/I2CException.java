package com.velvera.ssm.tmhealth.model;

/**
 * This is I2CException which is used for all I2C bus related exception.
 */
public class I2CException extends RuntimeException {
    /**
     * Unchecked, so I2C failures can pass through callers without a throws clause.
     */
    private static final long serialVersionUID = -3611277016613317664L;

    /**
     * Create an exception with base exception.
     *
     * @param aException root cause.
     */
    public I2CException(Throwable aException) {
        super(aException);
    }

    /**
     * Create an exception with a message.
     *
     * @param aMsg error message.
     */
    public I2CException(String aMsg) {
        super(aMsg);
    }
}
