/*
 * Empty serializable placeholder; the fixed serialVersionUID keeps its serialized form stable
 * across builds.
 */
package com.velvera.ssm.dao.persistent.po;

import java.io.Serializable;

/**
 * Stored form of an inventory category; the agent keeps no inventory store, so it has no fields.
 */
public class SysteminfoStartupcommand implements Serializable {

	private static final long serialVersionUID = 1L;
}
