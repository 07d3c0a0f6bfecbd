/*
 * A checked exception that carries only a message and no cause, for FRU data that cannot be read
 * or parsed.
 */
package com.velvera.ssm.common.health.fru;

/**
 * FRU data of a device cannot be read or parsed.
 */
public class FRU_Exception extends Exception {

    private static final long serialVersionUID = 1L;

    public FRU_Exception(String aMessage) {
        super(aMessage);
    }
}
