/*
 * Checked exception thrown by the record lookups of ISysInfoFactory; it carries a message and
 * optionally the underlying cause.
 */
package com.velvera.ssm.sysinfo.core;

public class SysInfoException extends Exception {
    private static final long serialVersionUID = 1L;

    public SysInfoException(String aMessage) {
        super(aMessage);
    }

    public SysInfoException(String aMessage, Throwable aCause) {
        super(aMessage, aCause);
    }
}
