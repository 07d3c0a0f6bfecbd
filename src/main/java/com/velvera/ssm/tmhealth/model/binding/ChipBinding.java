/*
 * Attaches each monitor item to its chip as a category-specific wrapper. For every monitor item on
 * the motherboard, the category string is parsed into an operator kind, and a matching wrapper
 * built around the item is handed to the item's chip, which files it by the wrapper's key.
 */
package com.velvera.ssm.tmhealth.model.binding;

import com.velvera.ssm.tmhealth.config.IMotherboardConfig;
import com.velvera.ssm.tmhealth.model.IMonitorItemObject;
import com.velvera.ssm.tmhealth.model.IMotherboardObject;
import com.velvera.ssm.tmhealth.monitoritem.MonitorItemOperatorEnum;
import com.velvera.ssm.tmhealth.monitoritem.internal.CurrentObjectImpl;
import com.velvera.ssm.tmhealth.monitoritem.internal.FanObjectImpl;
import com.velvera.ssm.tmhealth.monitoritem.internal.PowerObjectImpl;
import com.velvera.ssm.tmhealth.monitoritem.internal.SwitchObjectImpl;
import com.velvera.ssm.tmhealth.monitoritem.internal.TemperatureObjectImpl;
import com.velvera.ssm.tmhealth.monitoritem.internal.VoltageObjectImpl;
import com.velvera.ssm.tmhealth.parser.IErrorCollector;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ChipBinding implements IModelBinding {
	private static Logger logger = LoggerFactory.getLogger(ChipBinding.class);
	@Override
	public void bind(IMotherboardConfig aMBConfig, IMotherboardObject aMBObject, IErrorCollector aCollector) {
		logger.debug("Binding monitor items to their chips....");
		for (IMonitorItemObject obj : aMBObject.getMonitorItemObjects()) {
			// Categories that fall to the default branch get no wrapper, so they never appear in
			// the chip's category maps or in getAllItems.
			switch (MonitorItemOperatorEnum.parseString(obj.getCategory())) {
			case FAN:
				// The chip must already be set on the item; MonitorItemBinding sets it only when
				// the motherboard holds a chip for the item's chip key, so that binding has to run
				// first.
				obj.getChip().addFan(new FanObjectImpl(obj));
				break;
			case VOLTAGE:
				obj.getChip().addVoltage(new VoltageObjectImpl(obj));
				break;
			case TEMP:
				obj.getChip().addTemperature(new TemperatureObjectImpl(obj));
				break;
			case SWITCH:
				obj.getChip().addSwitch(new SwitchObjectImpl(obj));
				break;
			case CURRENT:
				obj.getChip().addCurrent(new CurrentObjectImpl(obj));
				break;
			case POWER:
				obj.getChip().addPower(new PowerObjectImpl(obj));
				break;
			default:
			}
		}
		logger.debug("Binding monitor items to their chips....Done!");
	}

}
