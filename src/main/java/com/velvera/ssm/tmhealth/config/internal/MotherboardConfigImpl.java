/*
 * Holds a motherboard's system settings, read from "key=value" lines the same way as monitor
 * items, together with its lists of monitor item and parameter configurations. setAttribute fills
 * the scalar settings, while the name, description, items and parameters arrive through their own
 * methods. Items and parameters are found by key, ignoring case, and isSupportDDR3DIMM scans the
 * item list. toString writes the system section back in key form.
 */
package com.velvera.ssm.tmhealth.config.internal;

import com.velvera.ssm.common.StringUtil;
import com.velvera.ssm.tmhealth.chip.ChipEnum;
import com.velvera.ssm.tmhealth.config.IMonitorItemConfig;
import com.velvera.ssm.tmhealth.config.IMotherboardConfig;
import com.velvera.ssm.tmhealth.config.IParameterConfig;

import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class MotherboardConfigImpl implements IMotherboardConfig {

	private static Logger logger = LoggerFactory
			.getLogger(MotherboardConfigImpl.class);
	/**
	 * Radix for the hex-coded register and chip values.
	 */
	private static final int HEX_VALUE = 16;

	private String mName = "";
	private String mDescription = "";
	private String mSystem = "";
	private boolean mI2CConnector = false;
	private short mBusType = 0;
	private int mDataReg = 0;
	private int mIndexReg = 0;
	/**
	 * Both chip fields start at -1, and toString leaves out their lines while they keep that
	 * value.
	 */
	private int mCoreTempChipCode = -1;
	private int mThermalGuideChipType = -1;
	private int mW83793GTempLevelType = 0;

	private String mGpio = "";
	/**
	 * Filled only by setGpio; both stay 0 until a GPIO line is parsed.
	 */
	private byte highGpio = 0;
	private byte lowGpio = 0;

	/**
	 * Lists keep insertion order, and the lookups return the first match, so an item or parameter
	 * added later with a duplicate key is never returned.
	 */
	private final List<IMonitorItemConfig> mMonitorItems = new ArrayList<IMonitorItemConfig>();
	private final List<IParameterConfig> mParameters = new ArrayList<IParameterConfig>();

	@Override
	public void setAttribute(String aLine) {
		String value = StringUtil.getSecond(aLine, "=");
		String keyword = StringUtil.getFirst(aLine, "=");
		if (null == value)
			return;

		if (keyword.equalsIgnoreCase("I2CConnector")) {
			setI2CConnector(Boolean.parseBoolean(value));
		} else if (keyword.equalsIgnoreCase("System")) {
			setSystem(value);
		} else if (keyword.equalsIgnoreCase("BusType")) {
			setBusType(Short.parseShort(value, HEX_VALUE));
		} else if (keyword.equalsIgnoreCase("IndexReg")) {
			setIndexReg(Integer.parseInt(value, HEX_VALUE));
		} else if (keyword.equalsIgnoreCase("DataReg")) {
			setDataReg(Integer.parseInt(value, HEX_VALUE));
		}

		else if (keyword.equalsIgnoreCase("CoreTempChipCode")) {
			setCoreTempChipCode(Integer.parseInt(value, HEX_VALUE));
		} else if (keyword.equalsIgnoreCase("ThermalGuideChipType")) {
			setThermalGuideChipType(Integer.parseInt(value, HEX_VALUE));
		} else if (keyword.equalsIgnoreCase("W83793GTempLevelType")) {
			setW83793GTempLevelType(Integer.parseInt(value, HEX_VALUE));
		} else if (keyword.equalsIgnoreCase("GPIO")) {
			setGpio(value);
		}
	}

	@Override
	public void setName(String aName) {
		mName = aName;
	}

	@Override
	public boolean getI2CConnector() {
		return mI2CConnector;
	}

	@Override
	public short getBusType() {
		return mBusType;
	}

	@Override
	public int getDataReg() {
		return mDataReg;
	}

	@Override
	public String getDescription() {
		return mDescription;
	}

	@Override
	public void setDescription(String aDesc) {
		mDescription = aDesc;
	}

	@Override
	public int getIndexReg() {
		return mIndexReg;
	}

	@Override
	public String getName() {
		return mName;
	}

	public void setBusType(short aType) {
		mBusType = aType;
	}

	public void setDataReg(int aDataReg) {
		mDataReg = aDataReg;
	}

	public void setIndexReg(int aIndexReg) {
		mIndexReg = aIndexReg;
	}

	public void addMonitorItem(IMonitorItemConfig aMonitorItems) {
		mMonitorItems.add(aMonitorItems);
	}

	@Override
	public List<IMonitorItemConfig> getMonitorItems() {
		// Returns the internal list itself, so changes made by a caller change this config.
		return mMonitorItems;
	}

	@Override
	public IMonitorItemConfig getMonitorItem(String aKey) {
		// Linear scan comparing getKey ignoring case; returns null when nothing matches.
		for (IMonitorItemConfig item : mMonitorItems) {
			if (item.getKey().equalsIgnoreCase(aKey)) {
				return item;
			}
		}
		return null;
	}

	@Override
	public void addParameter(IParameterConfig aParameter) {
		mParameters.add(aParameter);

	}

	@Override
	public List<IParameterConfig> getParameters() {
		return mParameters;
	}

	@Override
	public IParameterConfig getParameter(String aKey) {
		for (IParameterConfig param : mParameters) {
			if (param.getKey().equalsIgnoreCase(aKey)) {
				return param;
			}
		}
		return null;
	}

	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder();
		sb.append("[_").append(getName()).append("_]\n");
		sb.append("[System]\n");
		sb.append("I2CConnector=").append(getI2CConnector()).append("\n");
		sb.append("System=").append(getSystem()).append("\n");
		sb.append("BusType=").append(Integer.toHexString(getBusType()))
				.append("\n");
		sb.append("IndexReg=").append(Integer.toHexString(getIndexReg()))
				.append("\n");
		sb.append("DataReg=").append(Integer.toHexString(getDataReg()))
				.append("\n");

		if (getCoreTempChipCode() != -1) {
			sb.append("CoreTempChipCode=")
					.append(Integer.toHexString(getCoreTempChipCode()))
					.append("\n");
		}

		if (getThermalGuideChipType() != -1) {
			sb.append("ThermalGuideChipType=")
					.append(Integer.toHexString(getThermalGuideChipType()))
					.append("\n");
		}

		sb.append("W83793GTempLevelType=")
				.append(Integer.toHexString(getW83793GTempLevelType()))
				.append("\n");
		// GPIO is the last line and has no trailing newline; it writes the raw string, not the
		// parsed bytes.
		sb.append("GPIO=").append(mGpio);

		return sb.toString();
	}

	@Override
	public void setI2CConnector(boolean aI2CConnector) {
		mI2CConnector = aI2CConnector;
	}

	@Override
	public String getSystem() {
		return mSystem;
	}

	@Override
	public void setSystem(String aSystem) {
		mSystem = aSystem;
	}

	@Override
	public boolean isSupportDDR3DIMM() {
		// True as soon as any switch item carries the DDR3 DIMM chip code; false for an empty item
		// list.
		for (IMonitorItemConfig item : mMonitorItems) {
			if (item.getCategory().equalsIgnoreCase("SWITCH")
					&& item.getChipCode() == ChipEnum.MEMDIMM_DDR3.getValue()) {
				return true;
			}
		}
		return false;
	}

	@Override
	public void setCoreTempChipCode(int aCoreTempChipCode) {
		mCoreTempChipCode = aCoreTempChipCode;
	}

	@Override
	public int getCoreTempChipCode() {
		return mCoreTempChipCode;
	}

	@Override
	public int getThermalGuideChipType() {
		return this.mThermalGuideChipType;
	}

	@Override
	public void setThermalGuideChipType(int aThermalGuideChipType) {
		this.mThermalGuideChipType = aThermalGuideChipType;
	}

	@Override
	public int getW83793GTempLevelType() {
		return this.mW83793GTempLevelType;
	}

	@Override
	public void setW83793GTempLevelType(int aTempLevelType) {
		this.mW83793GTempLevelType = aTempLevelType;
	}

	@Override
	public String getGpio() {
		return this.mGpio;
	}

	/**
	 * Accepts "high,low" or just "low" and stores the parsed GPIO bytes.
	 */
	@Override
	public void setGpio(String aGpio) {

		// The raw string is stored before parsing, so it is kept even when a byte parse throws.
		mGpio = aGpio;
		logger.debug("mGpio={}", mGpio);
		String gpio = aGpio;
		String keyword = StringUtil.getFirst(gpio, ",");
		String value = StringUtil.getSecond(gpio, ",");
		// Parts are decimal, not hex: "3,12" sets high 3 and low 12. When getSecond yields null
		// the single value sets only lowGpio and highGpio keeps its earlier value; a part outside
		// -128..127 throws NumberFormatException.
		if ((keyword != null) && (value != null)) {
			highGpio = Byte.parseByte(keyword);
			lowGpio = Byte.parseByte(value);
		} else if ((keyword != null) && (value == null)) {
			lowGpio = Byte.parseByte(keyword);
		}

	}

	@Override
	public byte getHighGpio() {
		return this.highGpio;
	}

	@Override
	public byte getLowGpio() {
		return this.lowGpio;
	}

}
