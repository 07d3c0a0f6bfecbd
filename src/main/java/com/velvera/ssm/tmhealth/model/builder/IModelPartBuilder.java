/*
 * Builds one part of a motherboard object from its parsed configuration; unlike IModelBinding, it
 * takes no error collector.
 */
package com.velvera.ssm.tmhealth.model.builder;

import com.velvera.ssm.tmhealth.config.IMotherboardConfig;
import com.velvera.ssm.tmhealth.model.IMotherboardObject;

public interface IModelPartBuilder {
    void build(IMotherboardConfig aMBConfig, IMotherboardObject aMBObject);
}
