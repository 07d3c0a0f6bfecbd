/*
 * bind receives the whole context at once, together with an IErrorCollector for the problems it
 * finds.
 */
package com.velvera.ssm.model.binding;

import com.velvera.ssm.config.parser.IErrorCollector;
import com.velvera.ssm.model.IModelContext;

/**
 * Links the model objects of a context to each other once all are built.
 */
public interface IModelBinding {

    public void bind(IModelContext aModelContext, IErrorCollector aCollector);
}
