/*
 * Turns each agent config from the config context into an agent object that holds the model
 * context. Only objects whose config has a register value of 1 are added to the model context; the
 * rest are built and then discarded.
 */
package com.velvera.ssm.model.builder;

import com.velvera.ssm.config.IConfigContext;
import com.velvera.ssm.config.agent.IAgentConfig;
import com.velvera.ssm.model.IModelContext;
import com.velvera.ssm.model.agent.IAgentObject;
import com.velvera.ssm.model.agent.internal.AgentObjectImp;

import java.util.Iterator;

/** 
* The Class AgentPartBuilder. 
*  
* The builder builds one agent for PM. 
*/
public class AgentPartBuilder implements IModelPartBuilder {
	@Override
	public void build(IConfigContext aCfgContext, IModelContext aModelContext) {

		Iterator<IAgentConfig> it = aCfgContext.getConfigs(IAgentConfig.class).iterator();

		while (it.hasNext()) {
			IAgentConfig cfg = it.next();
			IAgentObject Obj = new AgentObjectImp(cfg, aModelContext);
			if (cfg.getRegister() == 1) {
				aModelContext.addObject(Obj);
			}

		}
	}
}
