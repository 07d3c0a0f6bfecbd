package com.velvera.ssm.model.binding;

import com.velvera.ssm.config.agent.IAgentConfig;
import com.velvera.ssm.config.parser.IErrorCollector;
import com.velvera.ssm.model.IModelContext;
import com.velvera.ssm.model.agent.IAcceptorObject;
import com.velvera.ssm.model.agent.IAgentObject;
import com.velvera.ssm.model.plugin.IPluginObject;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.Iterator;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/** 
* The Class AgentBinding. 
*  
* <ul> 
* <li>Binds each Plugin to Agent.</li> 
* <li>Binds Acceptor to Agent.</li> 
* </ul> 
*/

public class AgentBinding implements IModelBinding {
	private static final String EVERY_IP = "0.0.0.0";
	private static Logger logger = LoggerFactory.getLogger(AgentBinding.class);

	/**
	 * Only the first agent in the context is bound. With a null or empty agent list this returns
	 * early, and plugins get no agent.
	 */
	@Override
	public void bind(IModelContext aModelContext, IErrorCollector aCollector) {

		logger.info("Binding agent...");

		if (null == aModelContext.getObjects(IAgentObject.class) || 0 == aModelContext.getObjects(IAgentObject.class).size()) {
			return;
		}

		Iterator<IAgentObject> iter = aModelContext.getObjects(IAgentObject.class).iterator();
		IAgentObject agentObj = iter.next();
		agentObj.setContext(aModelContext);
		IAgentConfig agentcfg = agentObj.getConfig();

		// This is not a mandatory configuration; if users don't set anything
		// the value is null
		String acceptorName = agentcfg.getAcceptor();

		if (null != acceptorName) {
			// Acceptor names are comma separated and trimmed. A name with no matching acceptor in
			// the context is skipped without any error.
			String[] acceptorNames = acceptorName.split(",");

			for (String acceptor : acceptorNames) {
				acceptor = acceptor.trim();

				if (null != aModelContext.getObject(IAcceptorObject.class, acceptor)) {
					agentObj.addAcceptor(aModelContext.getObject(IAcceptorObject.class, acceptor));
				}
			}
		}

		// This is not a mandatory configuration; if users don't set anything
		// the value is null
		String allowedIp = agentcfg.getAllowIp();

		if (null != allowedIp) {
			String[] allpwedIps = allowedIp.split(",");

			for (String ip : allpwedIps) {
				ip = ip.trim();

				try {

					// "*" is stored as the wildcard address 0.0.0.0.
					if (ip.equalsIgnoreCase("*")) {
						ip = EVERY_IP;
					}

					// A host name here may need a name lookup at bind time.
					agentObj.addAllowIp(InetAddress.getByName(ip));
				} catch (UnknownHostException e) {
					// An entry that cannot be resolved is only logged. The remaining entries are
					// still added.
					logger.warn("Unknkow ip:{}", ip);
				}
			}
		}

		// Every plugin in the context is attached to this single agent, and each plugin gets the
		// agent as its back-reference.
		Iterator<IPluginObject> pluginIterator = aModelContext.getObjects(IPluginObject.class).iterator();

		while (pluginIterator.hasNext()) {
			IPluginObject pluginObj = pluginIterator.next();
			// Binds Plugin to Agent
			agentObj.addPlugin(pluginObj);
			pluginObj.setAgent(agentObj);
		}

		// Counts every agent in the context, including any that were not bound above.
		logger.info("\tBound {} agent.", aModelContext.getObjects(IAgentObject.class).size());
	}
}
