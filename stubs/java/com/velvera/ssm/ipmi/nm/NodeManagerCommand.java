/* Stand-in for the BMC access library (com.velvera.ssm.ipmi): not the real library. */
package com.velvera.ssm.ipmi.nm;

import com.velvera.ssm.bmc.BmcInterfaceConfig;
import com.velvera.ssm.ipmi.SsmIPMI;
import com.velvera.ssm.ipmi.StandInFile;

import java.io.IOException;

/**
 * Node Manager requests through the BMC, answered from the description keys nm.version,
 * nm.firmware, nm.type, nm.capabilities (eight numbers, see NMCapabilitiesBean) and nm.policies.
 * A BMC without nm.version has no Node Manager.
 */
public class NodeManagerCommand {

    private final SsmIPMI mSsmIpmi;

    public NodeManagerCommand(BmcInterfaceConfig aConfig) {
        mSsmIpmi = new SsmIPMI(aConfig);
    }

    private String value(String aKey) throws NMException {
        if (!mSsmIpmi.isAlive()) {
            throw new NMException("The BMC does not answer.");
        }
        StandInFile bmc = StandInFile.bmc();
        if (bmc.get("nm.version") == null) {
            throw new NMException("Node Manager is not supported.");
        }
        String value = bmc.get(aKey);
        if (value == null) {
            throw new NMException("Node Manager gives no " + aKey + ".");
        }
        return value;
    }

    public String getVersion() throws NMException {
        return value("nm.version");
    }

    public String getFirmwareVersion() throws NMException {
        return value("nm.firmware");
    }

    public String getVersionType() throws NMException {
        return value("nm.type");
    }

    public NMCapabilitiesBean getNMCapabilities() throws NMException {
        String[] parts = value("nm.capabilities").split("[,\\s]+");
        if (parts.length != 8) {
            throw new NMException("Invalid Node Manager capabilities: " + parts.length + " values.");
        }
        int[] values = new int[8];
        for (int i = 0; i < 8; i++) {
            values[i] = Integer.parseInt(parts[i]);
        }
        return new NMCapabilitiesBean(values);
    }

    /** Removes every power policy. */
    public void clearPolicies() throws NMException {
        value("nm.version");
        try {
            StandInFile.bmc().set("nm.policies", null);
        } catch (IOException e) {
            throw new NMException("Failed to clear the policies: " + e.getMessage());
        }
    }
}
