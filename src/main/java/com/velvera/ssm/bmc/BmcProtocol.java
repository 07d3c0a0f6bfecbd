/*
 * Enum of BMC transports; RedfishCommand accepts only REDFISH.
 */
package com.velvera.ssm.bmc;

/**
 * The ways the agent reaches the BMC.
 */
public enum BmcProtocol {
    KCS, RMCPPLUS, REDFISH
}
