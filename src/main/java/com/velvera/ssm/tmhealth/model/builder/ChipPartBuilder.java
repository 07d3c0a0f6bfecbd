/*
 * Creates one chip object per distinct chip key found in the monitor item configs and registers it
 * on the motherboard. The first config seen for a key decides the chip code and slave. Later
 * configs with that key are skipped, so all items sharing a key share one chip object.
 */
package com.velvera.ssm.tmhealth.model.builder;

import com.velvera.ssm.tmhealth.HWFactory;
import com.velvera.ssm.tmhealth.chip.INativeChip;
import com.velvera.ssm.tmhealth.config.IMonitorItemConfig;
import com.velvera.ssm.tmhealth.config.IMotherboardConfig;
import com.velvera.ssm.tmhealth.model.IChipObject;
import com.velvera.ssm.tmhealth.model.IMotherboardObject;
import com.velvera.ssm.tmhealth.model.internal.ChipObjectImpl;
import com.velvera.ssm.tmhealth.proxy.NativeChipAbstractProxy;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ChipPartBuilder implements IModelPartBuilder {
	private static Logger logger = LoggerFactory.getLogger(ChipPartBuilder.class);
	@Override
	public void build(IMotherboardConfig aMBConfig, IMotherboardObject aMBObject) {
		for (IMonitorItemConfig config : aMBConfig.getMonitorItems()) {
			if (!aMBObject.hasHealthChip(config.getChipKey())) {
				INativeChip nativeChip = HWFactory.newInternalChip(config.getChipCode());
				// A null chip fails this instanceof test, so the cast is reached only for a real
				// proxy.
				if(nativeChip instanceof NativeChipAbstractProxy){
				    ((NativeChipAbstractProxy)nativeChip).setSlave(String.valueOf(config.getSlave()));
				}
				if(nativeChip!=null){
					nativeChip.setCoreTempChipCode(aMBConfig.getCoreTempChipCode());
					nativeChip.setThermalGuideChipType(aMBConfig.getThermalGuideChipType());
				}
				// The wrapper is created even when the factory returned null; its getInternalChip
				// then throws ChipException instead of handing out a null chip.
				IChipObject chipObj = new ChipObjectImpl(nativeChip, config.getChipKey(), aMBObject);
				logger.debug("config.getChipKey()={}", config.getChipKey());
				aMBObject.addHealthChip(config.getChipKey(), chipObj);
			}
		}
	}

}
