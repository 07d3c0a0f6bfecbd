/*
 * Checked exception that RedfishCommand throws for every failed request other than a 404 or 405;
 * it can be built with or without a cause.
 */
package com.velvera.ssm.bmc.exception;

/**
 * A command sent to the BMC failed or was refused.
 */
public class BMCCommandRequestException extends Exception {
    private static final long serialVersionUID = 1L;

    public BMCCommandRequestException(String aMessage) {
        super(aMessage);
    }

    public BMCCommandRequestException(String aMessage, Throwable aCause) {
        super(aMessage, aCause);
    }
}
