/*
 * Turns each resource config from the config context into a resource object that holds the model
 * context, and adds every one of them. Unlike the other part builders shown, it makes no register
 * check, so no resource config is skipped.
 */
package com.velvera.ssm.model.builder;

import com.velvera.ssm.config.IConfigContext;
import com.velvera.ssm.config.server.IResourceConfig;
import com.velvera.ssm.model.IModelContext;
import com.velvera.ssm.model.server.IResourceObject;
import com.velvera.ssm.model.server.internal.ResourceObjectImp;

/** 
* The Class ResourcePartBuilder. 
*  
* The builder builds all resources for PM. 
*/
public class ResourcePartBuilder implements IModelPartBuilder {
	@Override
	public void build(IConfigContext aCfgContext, IModelContext aModelContext) {
		for (IResourceConfig cfg : aCfgContext.getConfigs(IResourceConfig.class)) {
			IResourceObject resourceObj = new ResourceObjectImp(cfg, aModelContext);
			aModelContext.addObject(resourceObj);
		}
	}
}
