/*
 * Binds a parsed motherboard configuration onto a motherboard object, with an error collector
 * passed in for reporting problems.
 */
package com.velvera.ssm.tmhealth.model.binding;

import com.velvera.ssm.tmhealth.config.IMotherboardConfig;
import com.velvera.ssm.tmhealth.model.IMotherboardObject;
import com.velvera.ssm.tmhealth.parser.IErrorCollector;

public interface IModelBinding {
    void bind(IMotherboardConfig aMBConfig, IMotherboardObject aMBObject, IErrorCollector aCollector);
}
