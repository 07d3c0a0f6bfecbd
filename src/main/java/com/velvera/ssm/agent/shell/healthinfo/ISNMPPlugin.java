/*
 * Contract that each part of the SNMP dump implements; it also inherits the constants in
 * IConstants.
 */
package com.velvera.ssm.agent.shell.healthinfo;

/**
 * One part of the SNMP dump: its rows as "relOID,type,value" lines, each ending in a newline.
 */
public interface ISNMPPlugin extends IConstants {

    String dumpSNMPMessage();
}
