/* Stand-in for the BMC access library (com.velvera.ssm.ipmi): not the real library. */
package com.velvera.ssm.ipmi.nm;

public class NMException extends Exception {
    private static final long serialVersionUID = 1L;

    public NMException(String aMessage) {
        super(aMessage);
    }
}
