package com.velvera.ssm.sysinfo.command.impl;

/**
 * Names the logger of CompositeDfCmd.
 */
public class DfCmd {
}
