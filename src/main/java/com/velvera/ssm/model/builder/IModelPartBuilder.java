/*
 * build reads an IConfigContext and returns nothing, so its results go into the IModelContext it
 * is handed.
 */
package com.velvera.ssm.model.builder;

import com.velvera.ssm.config.IConfigContext;
import com.velvera.ssm.model.IModelContext;

/**
 * Builds the model objects of one type from the configs of a context.
 */
public interface IModelPartBuilder {

    public void build(IConfigContext aCfgContext, IModelContext aModelContext);
}
