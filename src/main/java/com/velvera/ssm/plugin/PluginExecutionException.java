/*
 * Unchecked exception carrying the message and cause of a failed plugin program run, as thrown by
 * the execute methods of PluginInvocater.
 */
package com.velvera.ssm.plugin;

/**
 * Thrown when a plugin's external program cannot be started or waited for.
 */
public class PluginExecutionException extends RuntimeException {
	private static final long serialVersionUID = 1L;

	public PluginExecutionException(String aMessage) {
		super(aMessage);
	}

	public PluginExecutionException(String aMessage, Throwable aCause) {
		super(aMessage, aCause);
	}
}
