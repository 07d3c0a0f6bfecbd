/*
 * Static factory that gives a new PluginStateImpl on each call, starting with exit code OK and an
 * empty summary.
 */
package com.velvera.ssm.plugin;

public class PluginFactory {

	private PluginFactory() {
	}

	public static IPluginState createStatusInstance() {
		return new PluginStateImpl();
	}
}
