/*
 * Turns each plugin config from the config context into a plugin object that holds the model
 * context. Only objects whose config has a register value of 1 are added to the model context; the
 * rest are constructed and then dropped.
 */
package com.velvera.ssm.model.builder;

import com.velvera.ssm.config.IConfigContext;
import com.velvera.ssm.config.plugin.IPluginConfig;
import com.velvera.ssm.model.IModelContext;
import com.velvera.ssm.model.plugin.IPluginObject;
import com.velvera.ssm.model.plugin.internal.PluginObjectImp;

import java.util.Iterator;

/** 
* The Class PluginPartBuilder. 
*  
* The builder builds all plugins in the workspace. 
*/
public class PluginPartBuilder implements IModelPartBuilder {

	@Override
	public void build(IConfigContext aCfgContext, IModelContext aModelContext) {

		Iterator<IPluginConfig> it = aCfgContext.getConfigs(IPluginConfig.class).iterator();

		while (it.hasNext()) {
			IPluginConfig cfg = it.next();
			IPluginObject Obj = new PluginObjectImp(cfg, aModelContext);
			if (cfg.getRegister() == 1) {
				aModelContext.addObject(Obj);
			}
		}
	}
}
