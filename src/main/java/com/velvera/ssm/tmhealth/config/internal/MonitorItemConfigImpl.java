/*
 * Holds one monitor item's settings, read from "key=value" lines of an item section and written
 * back in the same key format by toString. Callers pass each line to setAttribute, which picks a
 * setter by case-insensitive keyword and parses most numbers as hex. The switch function is
 * derived from the name and the category once both are known, whichever line comes last. Other
 * code reads the fields through the interface getters, finds items by getKey (the item ID) and
 * groups them by chip and slave through getChipKey.
 */
package com.velvera.ssm.tmhealth.config.internal;

import com.velvera.ssm.common.StringUtil;
import com.velvera.ssm.observation.IQuantity;
import com.velvera.ssm.observation.IRange;
import com.velvera.ssm.tmhealth.chip.ChipEnum;
import com.velvera.ssm.tmhealth.config.IMonitorItemConfig;
import com.velvera.ssm.tmhealth.model.IMonitorItemObject;
import com.velvera.ssm.tmhealth.monitoritem.SwitchFunc;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class MonitorItemConfigImpl implements IMonitorItemConfig {

	private static Logger logger = LoggerFactory
			.getLogger(MonitorItemConfigImpl.class);

	private String mName = "";
	private byte mBusType = 0;
	private String mCategory = "";
	private int mChipCode = 0;
	private String mComponentName = "";
	private String mID = "";
	private int mSlave = 0;
	private short mOffset = 0;

	private String mParaIndex1 = "";
	private String mParaIndex2 = "";
	private int mSource = 0;
	private boolean mMonitor = false;
	/**
	 * Radix for the numeric config values: "1f" parses to 31, not an error.
	 */
	private static final int HEX_VALUE = 16;
	private byte mActivate = 0;
	private String mVoltFunc = "";
	private String mCurrentFunc = "";
	/**
	 * Both indexes start at -1 and change only through their setters.
	 */
	private int mGlobalIndex = -1;
	private int mLocalIndex = -1;
	/**
	 * Starts at -1, and toString leaves out the Reset line while it is -1; a parsed "ff" also
	 * narrows to -1, so that value is not written back either.
	 */
	private byte mReset = -1;
	/**
	 * Set only when a Slave value fails hex parsing and equals "#SPWSPSMI#" ignoring case; mSlave
	 * then keeps its previous value.
	 */
	private boolean mPWSPSMISlave = false;

	private int mDataAddress = 0;
	private int mRatioAddress = 0;

	/**
	 * Multiplier, parsed as a decimal double rather than hex; defaults to 1.0.
	 */
	private double mFactor = 1.0;
	
	/**
	 * Stays NONE until setupSwitchFunc or setSwitchFunc assigns another value.
	 */
	private SwitchFunc switchFunc = SwitchFunc.NONE;

	/**
	 * Derives the switch function from the item name once both name and a
	 * "switch" category are known.
	 */
	private void setupSwitchFunc() {
		// Once a function is set it is kept, so a later name or category line does not replace it.
		if (switchFunc != SwitchFunc.NONE) {
			return;
		}
		// Both Item_Name and Item_Cat call this, so the function is derived on whichever of the
		// two lines arrives second; the plain setName and setCategory setters do not call it.
		if (StringUtil.isEmpty(mCategory) || StringUtil.isEmpty(mName)) {
			return;
		}
		if( !mCategory.equalsIgnoreCase("switch") ){
			return; 
		}		
		switchFunc = SwitchFunc.parse(mName);		
	}

	/**
	 * Applies one config line; keywords match case-insensitively and unknown ones are ignored. A
	 * line is dropped when getSecond yields null, and a malformed number throws
	 * NumberFormatException to the caller, except for Slave.
	 */
	public void setAttribute(String aLine) {
		String value = StringUtil.getSecond(aLine, "=");
		String keyword = StringUtil.getFirst(aLine, "=");
		if (null == value)
			return;
		if (keyword.equalsIgnoreCase("BusType")) {
			// Parsed as a short and then narrowed, so values up to "ff" are accepted: "ff" gives
			// 255, stored as byte -1, and toString masks it back to "ff".
			setBusType((byte) Short.parseShort(value, HEX_VALUE));
		} else if (keyword.equalsIgnoreCase("Item_Name")) {
			// The name is shortened before it is stored, e.g. "CPU Temperature" becomes "CPU
			// Temp"; a fresh translator is built for each name line.
			MontorItemNameTranslator translator = MontorItemNameTranslator
					.createMontorItemNameTranslator();
			setName(translator.translate(value));
			setupSwitchFunc();
		} else if (keyword.equalsIgnoreCase("Comp_Name")) {
			setComponentName(value);
		} else if (keyword.equalsIgnoreCase("Item_ID")) {
			setID(value);
		} else if (keyword.equalsIgnoreCase("Item_Cat")) {
			logger.debug("{}={}", getName(), aLine);
			setCategory(value);
			setupSwitchFunc();
		} else if (keyword.equalsIgnoreCase("ChipCode")) {
			setChipCode(Integer.parseInt(value, HEX_VALUE));
		} else if (keyword.equalsIgnoreCase("Slave")) {
			try {
				// A non-hex Slave value leaves mSlave unchanged instead of failing the line.
				setSlave(Integer.parseInt(value, HEX_VALUE));
			} catch (NumberFormatException e) {
				if (value.equalsIgnoreCase("#SPWSPSMI#")) {
					mPWSPSMISlave = true;
				}
			}
		} else if (keyword.equalsIgnoreCase("Offset")) {
			setOffset(Short.parseShort(value, HEX_VALUE));
		} else if (keyword.equalsIgnoreCase("ParaIndex1")) {
			setParaIndex1(value);
		} else if (keyword.equalsIgnoreCase("ParaIndex2")) {
			setParaIndex2(value);
		} else if (keyword.equalsIgnoreCase("Monitor")) {
			setMonitor(Boolean.parseBoolean(value));
		} else if (keyword.equalsIgnoreCase("Source")) {
			setSource(Integer.parseInt(value, HEX_VALUE));
		} else if (keyword.equalsIgnoreCase("Activate")) {
			setActivate((byte) Short.parseShort(value, HEX_VALUE));
		} else if (keyword.equalsIgnoreCase("VOL_FUNC")) {
			setVoltFunc(value);
		} else if (keyword.equalsIgnoreCase("CUR_FUNC")) {
			setCurrentFunc(value);
		} else if (keyword.equalsIgnoreCase("Reset")) {
			setReset((byte) Short.parseShort(value, HEX_VALUE));
		} else if (keyword.equalsIgnoreCase("DataAddress")) {
			// Parsed as a long so 32-bit addresses up to "ffffffff" are accepted, then narrowed to
			// int; "ffffffff" becomes -1 and toString prints it back as "ffffffff".
			setDataAddress((int) Long.parseLong(value, HEX_VALUE));
		} else if (keyword.equalsIgnoreCase("RatioAddress")) {
			setRatioAddress((int) Long.parseLong(value, HEX_VALUE));
		} else if (keyword.equalsIgnoreCase("Factor")) {
			setFactor(Double.parseDouble(value));
		}

	}

	@Override
	public byte getBusType() {
		return mBusType;
	}

	public String getCategory() {
		return mCategory;
	}

	public int getChipCode() {
		return mChipCode;
	}

	public String getComponentName() {
		return mComponentName;
	}

	public IRange getConfigRange() {
		throw new RuntimeException("Not implement");
	}

	public String getDescription() {
		throw new RuntimeException("Not implement");
	}

	public String getID() {
		return mID;
	}

	public boolean getMonitor() {
		return mMonitor;
	}

	public String getName() {
		return mName;
	}

	public short getOffset() {
		return mOffset;
	}

	public IQuantity getReading() {
		throw new RuntimeException("Not implement");
	}

	public int getSlave() {
		return mSlave;
	}

	public int getSource() {
		return mSource;
	}

	public IRange getSpecRange() {
		throw new RuntimeException("Not implement");
	}

	public IMonitorItemObject getType() {
		throw new RuntimeException("Not implement");
	}

	public void setBusType(byte aBusType) {
		mBusType = aBusType;
	}

	public void setCategory(String aCategory) {
		mCategory = aCategory;
	}

	public void setChipCode(int aChipCode) {
		mChipCode = aChipCode;
	}

	public void setComponentName(String aComponentName) {
		mComponentName = aComponentName;
	}

	public void setID(String aID) {
		mID = aID;
	}

	public void setMonitor(boolean aMonitor) {
		mMonitor = aMonitor;
	}

	public void setName(String aName) {
		mName = aName;
	}

	public void setOffset(short aOffset) {
		mOffset = aOffset;
	}

	public void setSlave(int aSlave) {
		mSlave = aSlave;
	}

	public void setSource(int aSource) {
		mSource = aSource;
	}

	public String toString() {
		StringBuilder sb = new StringBuilder();
		sb.append("[Item]\n");
		// Masking with 0xFF stops sign extension, so a bus type byte of -1 prints "ff" instead of
		// "ffffffff".
		sb.append("BusType=").append(Integer.toHexString(getBusType() & 0xFF))
				.append("\n");
		sb.append("Item_Name=").append(getName()).append("\n");
		sb.append("Comp_Name=").append(getComponentName()).append("\n");
		sb.append("Item_ID=").append(getID()).append("\n");
		sb.append("Item_Cat=").append(getCategory()).append("\n");
		sb.append("ChipCode=").append(Integer.toHexString(getChipCode()))
				.append("\n");
		sb.append("Slave=").append(Integer.toHexString(getSlave())).append("\n");
		sb.append("Offset=").append(Integer.toHexString(getOffset()))
				.append("\n");
		// Activate and Reset are written only for switch items and VOL_FUNC and Factor only for
		// voltage items; an empty current function and zero addresses are left out.
		if (mCategory.equalsIgnoreCase("SWITCH")) {
			sb.append("Activate=")
					.append(Integer.toHexString(getActivate() & 0xFF))
					.append("\n");
		}
		if (mCategory.equalsIgnoreCase("SWITCH") && getReset() != -1) {
			sb.append("Reset=").append(Integer.toHexString(getReset() & 0xFF))
					.append("\n");
		}
		sb.append("ParaIndex1=").append(getParaIndex1()).append("\n");
		sb.append("ParaIndex2=").append(getParaIndex2()).append("\n");
		sb.append("Monitor=").append(getMonitor()).append("\n");
		sb.append("Source=").append(Integer.toHexString(getSource()))
				.append("\n");

		if (mCategory.equalsIgnoreCase("VOLTAGE")) {
			sb.append("VOL_FUNC=").append(getVoltFunc()).append("\n");
			sb.append("Factor=").append(getFactor()).append("\n");
		}
		String curFunc = getCurrentFunc();
		if (!curFunc.isEmpty()) {
			sb.append("CUR_FUNC=").append(curFunc).append("\n");
		}
		if (getDataAddress() != 0) {
			final String dataAddressStr = Integer
					.toHexString(getDataAddress());
			sb.append("DataAddress=").append(dataAddressStr).append("\n");
		}
		if (getRatioAddress() != 0) {
			final String ratioAddressStr = Integer.toHexString(getRatioAddress());
			sb.append("RatioAddress=").append(ratioAddressStr).append("\n");
		}
		if (switchFunc!= SwitchFunc.NONE) {
			sb.append("SWITCH_FUNC=").append(switchFunc.getName()).append("\n");
		}
		return sb.toString();
	}

	public String getParaIndex1() {
		return mParaIndex1;
	}

	public String getParaIndex2() {
		return mParaIndex2;
	}

	public void setParaIndex1(String aParam) {
		mParaIndex1 = aParam;
	}

	public void setParaIndex2(String aParam) {
		mParaIndex2 = aParam;
	}

	@Override
	public String getKey() {
		// The ID is the key that MotherboardConfigImpl.getMonitorItem compares, ignoring case.
		return getID();
	}

	public byte getActivate() {
		return mActivate;
	}

	public void setActivate(byte aActivate) {
		mActivate = aActivate;
	}

	public String getVoltFunc() {
		return mVoltFunc;
	}

	public void setVoltFunc(String aVoltFunc) {
		mVoltFunc = aVoltFunc;
	}

	public String getCurrentFunc() {
		return mCurrentFunc;
	}

	public void setCurrentFunc(String aCurrentFunc) {
		mCurrentFunc = aCurrentFunc;
	}

	@Override
	public String getChipKey() {
		// Bus type 0 always yields the IPMI chip name; bus type 2 and DDR3 DIMM items yield the
		// bare chip name; all others append the slave in hex, e.g. slave 0x2e gives the chip name
		// followed by ".2e".
		ChipEnum chip = ChipEnum.valueOf(getChipCode());
		if (mBusType == 0x00) {
			return ChipEnum.IPMI_CHIP.getName();
		} else if (mBusType != 0x02 && chip != ChipEnum.MEMDIMM_DDR3) {
			return chip.getName() + "." + Integer.toHexString(getSlave());
		} else {
			return chip.getName();
		}
	}

	@Override
	public int getGlobalIndex() {
		return mGlobalIndex;
	}

	@Override
	public void setGlobalIndex(int aIndex) {
		mGlobalIndex = aIndex;
	}

	@Override
	public int getLocalIndex() {
		return mLocalIndex;
	}

	@Override
	public void setLocalIndex(int aIndex) {
		mLocalIndex = aIndex;
	}

	@Override
	public byte getReset() {
		return mReset;
	}

	public void setReset(byte aReset) {
		this.mReset = aReset;
	}

	@Override
	public boolean containPWSPSMISlave() {
		return mPWSPSMISlave;
	}

	@Override
	public void setRatioAddress(int aAddress) {
		mRatioAddress = aAddress;
	}

	@Override
	public int getRatioAddress() {

		return mRatioAddress;
	}

	@Override
	public void setDataAddress(int aAddress) {
		mDataAddress = aAddress;
	}

	@Override
	public int getDataAddress() {
		return mDataAddress;
	}

	public double getFactor() {
		return mFactor;
	}

	@Override
	public void setFactor(double aFactor) {
		mFactor = aFactor;
	}

	@Override
	public SwitchFunc getSwitchFunc() {
		return switchFunc;
	}

	@Override
	public void setSwitchFunc(SwitchFunc swichFunc) {
		// setupSwitchFunc leaves any value other than NONE set here untouched.
		switchFunc = swichFunc;
	}

}
