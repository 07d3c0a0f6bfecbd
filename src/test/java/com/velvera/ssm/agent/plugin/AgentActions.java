/*
 * Loads the agent configuration once per JVM through SD5ConfigPlatform and registers the first
 * agent object with AgentPlatform. Actions are then looked up by name in the same model context
 * and run with ActionRunner.invoke.
 */
package com.velvera.ssm.agent.plugin;

import com.velvera.ssm.agent.ActionRunner;
import com.velvera.ssm.agent.AgentPlatform;
import com.velvera.ssm.common.Consts;
import com.velvera.ssm.config.agent.SD5ConfigPlatform;
import com.velvera.ssm.config.agent.SSMAgentConfigFactory;
import com.velvera.ssm.config.parser.ErrorCollector;
import com.velvera.ssm.model.agent.IAgentObject;
import com.velvera.ssm.model.plugin.IActionObject;
import com.velvera.ssm.plugin.IPluginState;

import java.io.File;

/**
 * Runs actions the way the agent does for a request "action!arg1!arg2": the shipped agent.cfg and
 * plugin.cfg files are loaded once, and the request goes to ActionRunner as the client handler
 * passes it.
 */
final class AgentActions {
	private static IAgentObject sAgent;

	/**
	 * Synchronized so concurrent callers load the configuration only once; later calls return the
	 * stored agent.
	 */
	static synchronized IAgentObject agent() throws Exception {
		if (sAgent == null) {
			SD5ConfigPlatform.get().init(new SSMAgentConfigFactory(Consts.SD5_HOME + "config" + File.separator + "agent.cfg"),
					new ErrorCollector());
			sAgent = SD5ConfigPlatform.get().getModelContext().getObjects(IAgentObject.class).get(0);
			AgentPlatform.getDefaultInstance().setAgent(sAgent);
		}
		return sAgent;
	}

	static IPluginState run(String aAction, String... aArgs) throws Exception {
		// Called first so that the model context is loaded before the action is looked up by name.
		agent();
		return ActionRunner.invoke(SD5ConfigPlatform.get().getModelContext().getObject(IActionObject.class, aAction), aArgs);
	}
}
