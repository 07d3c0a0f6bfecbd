/*
 * String constants for host and service configuration entries: the "use" key, the host-type values
 * it takes, the service description and check command keys, and an "ALL" marker.
 */
package com.velvera.ssm.agent.plugin.util;

public interface ConfigConstants {
    String USE = "use";

    String USE_WINDOWS_HOST = "windows_host";
    String USE_LINUX_HOST = "linux_host";
    String USE_AGENT_MANAGED_HOST = "agent_managed_host";
    String USE_IPMI_HOST = "ipmi_host";
    String SERVICE_DESCRIPTION = "service_description";
    String CHECK_COMMAND = "check_command";

    String ALL = "ALL";
}
