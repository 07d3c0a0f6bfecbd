/*
 * Links each monitor item to its two parameter objects and, when one exists, to its chip, in both
 * directions. The motherboard object must already hold parameters, monitor items and chips, as the
 * part builders add them, before this runs.
 */
package com.velvera.ssm.tmhealth.model.binding;

import com.velvera.ssm.tmhealth.config.IMotherboardConfig;
import com.velvera.ssm.tmhealth.model.IChipObject;
import com.velvera.ssm.tmhealth.model.IMonitorItemObject;
import com.velvera.ssm.tmhealth.model.IMotherboardObject;
import com.velvera.ssm.tmhealth.model.IParameterObject;
import com.velvera.ssm.tmhealth.parser.IErrorCollector;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class MonitorItemBinding implements IModelBinding {
	private static Logger logger = LoggerFactory.getLogger(MonitorItemBinding.class);
	@Override
	public void bind(IMotherboardConfig aMBConfig, IMotherboardObject aMBObject, IErrorCollector aCollector) {
		
		logger.debug("Binding parameters and chips to monitor items....");
		IParameterObject param = null;
		for (IMonitorItemObject obj : aMBObject.getMonitorItemObjects()) {
			param = aMBObject.getParameterObject(obj.getConfig().getParaIndex1());
			obj.setParaIndex1(param);
			param = aMBObject.getParameterObject(obj.getConfig().getParaIndex2());
			obj.setParaIndex2(param);
			// Items whose chip key has no chip on the motherboard get neither a chip nor a place
			// in any chip's item list.
			if(aMBObject.hasHealthChip(obj.getChipKey())){
				IChipObject chipObj = aMBObject.getHealthChip(obj.getChipKey());
				obj.setChip(chipObj);
				chipObj.addMonitorItem(obj);
			}	
		}
	}

}
