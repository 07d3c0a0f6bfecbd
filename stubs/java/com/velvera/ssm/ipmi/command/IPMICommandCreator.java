/* Stand-in for the BMC access library (com.velvera.ssm.ipmi): not the real library. */
package com.velvera.ssm.ipmi.command;

import com.velvera.ipmi.IPMIMessage;

/** Builds IPMI requests. */
public class IPMICommandCreator {

    /**
     * Get Bootstrap Account Credentials (network function 0x2C, command 0x02, group 0x52); 0xA5
     * keeps credential bootstrapping enabled.
     */
    public IPMIMessage createGetBootstrapAccountCredentials() {
        return new IPMIMessage(0x2C, 0x02, new byte[] { 0x52, (byte) 0xA5 });
    }
}
