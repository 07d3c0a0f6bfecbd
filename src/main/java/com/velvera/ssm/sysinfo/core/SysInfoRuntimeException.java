/*
 * Unchecked counterpart of SysInfoException, which needs no throws clause; it carries a message
 * and optionally a cause.
 */
package com.velvera.ssm.sysinfo.core;

public class SysInfoRuntimeException extends RuntimeException {
    private static final long serialVersionUID = 1L;

    public SysInfoRuntimeException(String aMessage) {
        super(aMessage);
    }

    public SysInfoRuntimeException(String aMessage, Throwable aCause) {
        super(aMessage, aCause);
    }
}
