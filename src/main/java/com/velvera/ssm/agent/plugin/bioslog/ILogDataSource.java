/*
 * Contract for a source of log text plus a simple key-value store.
 */
package com.velvera.ssm.agent.plugin.bioslog;

public interface ILogDataSource {
	public String getLogs();
	public Object getData(String aKey);
	public void setData(String aKey, Object aData);
}
