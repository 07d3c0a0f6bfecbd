/*
 * Holds a path constant that the SNMP dump plugins share by inheriting this interface.
 */
package com.velvera.ssm.agent.shell.healthinfo;

import com.velvera.ssm.common.Consts;

public interface IConstants {

    /** BIOS event log kept by the bios log plugin. */
    String DEFAULT_BIOS_LOG_PATH = Consts.SD5_PATH + "/config/bioslogs.txt";
}
