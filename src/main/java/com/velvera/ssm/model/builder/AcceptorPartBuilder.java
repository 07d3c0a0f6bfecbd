/*
 * Turns each acceptor config from the config context into an acceptor object that holds the model
 * context. Only objects whose config has a register value of 1 are added to the model context; the
 * rest are constructed and then dropped.
 */
package com.velvera.ssm.model.builder;

import com.velvera.ssm.config.IConfigContext;
import com.velvera.ssm.config.agent.IAcceptorConfig;
import com.velvera.ssm.model.IModelContext;
import com.velvera.ssm.model.agent.IAcceptorObject;
import com.velvera.ssm.model.agent.internal.AcceptorObjectImp;

import java.util.Iterator;

/** 
* The Class AcceptorPartBuilder. 
*  
* The builder builds all acceptors. 
*/
public class AcceptorPartBuilder implements IModelPartBuilder {

	@Override
	public void build(IConfigContext aCfgContext, IModelContext aModelContext) {

		Iterator<IAcceptorConfig> it = aCfgContext.getConfigs(IAcceptorConfig.class).iterator();

		while (it.hasNext()) {

			IAcceptorConfig cfg = it.next();

			IAcceptorObject Obj = new AcceptorObjectImp(cfg, aModelContext);
			if (cfg.getRegister() == 1) {
				aModelContext.addObject(Obj);
			}
		}
	}
}
