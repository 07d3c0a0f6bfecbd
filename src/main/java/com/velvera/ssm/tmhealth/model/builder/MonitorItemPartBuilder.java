/*
 * Wraps every monitor item config in a new monitor item object and adds it to the motherboard, in
 * the order the config lists them. Chips and parameters are linked to these objects later, by the
 * bindings.
 */
package com.velvera.ssm.tmhealth.model.builder;

import com.velvera.ssm.tmhealth.config.IMonitorItemConfig;
import com.velvera.ssm.tmhealth.config.IMotherboardConfig;
import com.velvera.ssm.tmhealth.model.IMonitorItemObject;
import com.velvera.ssm.tmhealth.model.IMotherboardObject;
import com.velvera.ssm.tmhealth.model.internal.MonitorItemObjectImpl;

public class MonitorItemPartBuilder implements IModelPartBuilder {

	@Override
	public void build(IMotherboardConfig aMBConfig, IMotherboardObject aMBObject) {
		for (IMonitorItemConfig miConfig : aMBConfig.getMonitorItems()) {
			IMonitorItemObject miObject = new MonitorItemObjectImpl(miConfig);
			aMBObject.addMonitorItemObject(miObject);
		}
	}

}
