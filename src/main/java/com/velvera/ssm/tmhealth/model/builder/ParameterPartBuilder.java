/*
 * Wraps every parameter config in a new parameter object and adds it to the motherboard, where
 * MonitorItemBinding later looks them up by each item's two parameter indexes.
 */
package com.velvera.ssm.tmhealth.model.builder;

import com.velvera.ssm.tmhealth.config.IMotherboardConfig;
import com.velvera.ssm.tmhealth.config.IParameterConfig;
import com.velvera.ssm.tmhealth.model.IMotherboardObject;
import com.velvera.ssm.tmhealth.model.IParameterObject;
import com.velvera.ssm.tmhealth.model.internal.ParameterObjectImpl;

public class ParameterPartBuilder implements IModelPartBuilder {

	@Override
	public void build(IMotherboardConfig aMBConfig, IMotherboardObject aMBObject) {
		for (IParameterConfig config : aMBConfig.getParameters()) {
			IParameterObject obj = new ParameterObjectImpl(config);
			aMBObject.addParameterObject(obj);
		}
	}

}
