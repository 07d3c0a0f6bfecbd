/*
 * Turns each action config from the config context into an action object that holds the model
 * context. Only objects whose config has a register value of 1 are added to the model context; the
 * rest are constructed and then dropped.
 */
package com.velvera.ssm.model.builder;

import com.velvera.ssm.config.IConfigContext;
import com.velvera.ssm.config.plugin.IActionConfig;
import com.velvera.ssm.model.IModelContext;
import com.velvera.ssm.model.plugin.IActionObject;
import com.velvera.ssm.model.plugin.internal.ActionObjectImp;

import java.util.Iterator;

/** 
* The Class ActionPartBuilder. 
*  
* The builder builds all actions of all plugins. 
*/
public class ActionPartBuilder implements IModelPartBuilder {
	@Override
	public void build(IConfigContext aCfgContext, IModelContext aModelContext) {

		Iterator<IActionConfig> it = aCfgContext.getConfigs(IActionConfig.class).iterator();

		while (it.hasNext()) {
			IActionConfig cfg = it.next();
			IActionObject Obj = new ActionObjectImp(cfg, aModelContext);
			if (cfg.getRegister() == 1) {
				aModelContext.addObject(Obj);
			}
		}
	}
}
