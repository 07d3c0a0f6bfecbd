/*
 * Three constants that name settings files; they carry no fields and no behaviour beyond their
 * names and order.
 */
package com.velvera.ssm.dao.util;

/**
 * The agent's settings files (see AgentConfigUtil for their paths).
 */
public enum AgentConfigEnum {
	STORAGE, LSIRAID, MEMORY
}
