/* Stand-in for the BMC access library (com.velvera.ssm.ipmi): not the real library. */
package com.velvera.ssm.ipmi;

public class SsmIPMIProvider {

    private static final SsmIPMIProvider INSTANCE = new SsmIPMIProvider();

    public static SsmIPMIProvider get() {
        return INSTANCE;
    }

    public SsmIPMI provideWithKCSProtocol() {
        return new SsmIPMI();
    }
}
