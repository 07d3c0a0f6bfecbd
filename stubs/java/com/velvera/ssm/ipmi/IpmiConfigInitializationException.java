/* Stand-in for the BMC access library (com.velvera.ssm.ipmi): not the real library. */
package com.velvera.ssm.ipmi;

public class IpmiConfigInitializationException extends Exception {
    private static final long serialVersionUID = 1L;

    public IpmiConfigInitializationException(String aMessage) {
        super(aMessage);
    }

    public IpmiConfigInitializationException(Throwable aCause) {
        super(aCause);
    }
}
