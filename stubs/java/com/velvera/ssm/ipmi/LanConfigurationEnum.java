/* Stand-in for the BMC access library (com.velvera.ssm.ipmi): not the real library. */
package com.velvera.ssm.ipmi;

/** LAN parameters that can be asked of the BMC. */
public enum LanConfigurationEnum {
    IP, MAC
}
