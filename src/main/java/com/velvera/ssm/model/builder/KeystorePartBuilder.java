/*
 * Turns each keystore config from the config context into a keystore object that holds the model
 * context. Only objects whose config has a register value of 1 are added to the model context; the
 * rest are constructed and then dropped.
 */
package com.velvera.ssm.model.builder;

import com.velvera.ssm.config.IConfigContext;
import com.velvera.ssm.config.agent.IKeystoreConfig;
import com.velvera.ssm.model.IModelContext;
import com.velvera.ssm.model.agent.IKeystoreObject;
import com.velvera.ssm.model.agent.internal.KeystoreObjectImp;

import java.util.Iterator;

/** 
* The Class KeystorePartBuilder. 
*  
* The builder builds all keystores for PM. 
*/
public class KeystorePartBuilder implements IModelPartBuilder {
	@Override
	public void build(IConfigContext aCfgContext, IModelContext aModelContext) {

		Iterator<IKeystoreConfig> it = aCfgContext.getConfigs(IKeystoreConfig.class).iterator();
		while (it.hasNext()) {

			IKeystoreConfig cfg = it.next();

			IKeystoreObject Obj = new KeystoreObjectImp(cfg, aModelContext);
			if (cfg.getRegister() == 1) {
				aModelContext.addObject(Obj);

			}
		}
	}
}
