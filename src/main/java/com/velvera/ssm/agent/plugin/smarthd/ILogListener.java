/*
 * Callback interface for changes in a disk's SMART state; implementations may throw any exception
 * from log.
 */
package com.velvera.ssm.agent.plugin.smarthd;

/**
 * Told about a disk whose SMART state changed; aHDDIndex is the disk's 1-based position.
 */
public interface ILogListener {

	void log(int aHDDIndex) throws Exception;
}
