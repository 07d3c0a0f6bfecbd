/* Stand-in for the BMC access library (com.velvera.ssm.ipmi): not the real library. */
package com.velvera.ssm.ipmi.credential;

import com.velvera.ipmi.IPMIMessage;
import com.velvera.ssm.bmc.credential.BMCCredential;
import com.velvera.ssm.bmc.credential.BMCCredentialProviderException;
import com.velvera.ssm.bmc.credential.IBMCCredentialProvider;
import com.velvera.ssm.ipmi.SsmIPMI;
import com.velvera.ssm.ipmi.command.IPMICommandCreator;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;

/** Asks the BMC over KCS for a new bootstrap account. */
public class BootstrapAccountCredentialProvider implements IBMCCredentialProvider {

    private final IPMICommandCreator mCommandCreator;

    public BootstrapAccountCredentialProvider(IPMICommandCreator aCommandCreator) {
        mCommandCreator = aCommandCreator;
    }

    @Override
    public BMCCredential getBMCCredential() throws BMCCredentialProviderException {
        IPMIMessage response = new SsmIPMI().sendMessage(mCommandCreator.createGetBootstrapAccountCredentials());
        if (response.completionCode != 0 || response.data.length < 33) {
            throw new BMCCredentialProviderException("The BMC gave no bootstrap account, completion code 0x"
                    + Integer.toHexString(response.completionCode) + ".");
        }
        BMCCredential credential = new BMCCredential();
        credential.setUsername(text(Arrays.copyOfRange(response.data, 1, 17)));
        credential.setPassword(text(Arrays.copyOfRange(response.data, 17, 33)));
        return credential;
    }

    private static String text(byte[] aBytes) {
        int end = 0;
        while (end < aBytes.length && aBytes[end] != 0) {
            end++;
        }
        return new String(aBytes, 0, end, StandardCharsets.US_ASCII);
    }
}
