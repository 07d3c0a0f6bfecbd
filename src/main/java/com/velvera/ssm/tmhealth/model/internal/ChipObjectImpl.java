/*
 * Represents one hardware monitoring chip. It holds the native chip used for readings, the chip
 * key, a back reference to the motherboard, a list of the raw monitor items bound to it, and six
 * maps of category wrappers. ChipBinding fills the maps through the add methods, and
 * MonitorItemBinding fills the raw list. The category getters return fresh copies of the map
 * values, while getMonitorItems returns the live list that add and remove change.
 */
package com.velvera.ssm.tmhealth.model.internal;

import com.velvera.ssm.tmhealth.chip.ChipException;
import com.velvera.ssm.tmhealth.chip.INativeChip;
import com.velvera.ssm.tmhealth.model.IChipObject;
import com.velvera.ssm.tmhealth.model.IMonitorItemObject;
import com.velvera.ssm.tmhealth.model.IMotherboardObject;
import com.velvera.ssm.tmhealth.monitoritem.ICurrentObject;
import com.velvera.ssm.tmhealth.monitoritem.IFanObject;
import com.velvera.ssm.tmhealth.monitoritem.IMonitorItemOperator;
import com.velvera.ssm.tmhealth.monitoritem.IPowerObject;
import com.velvera.ssm.tmhealth.monitoritem.ISwitchObject;
import com.velvera.ssm.tmhealth.monitoritem.ITemperatureObject;
import com.velvera.ssm.tmhealth.monitoritem.IVoltageObject;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ChipObjectImpl implements IChipObject {
	private static Logger logger = LoggerFactory.getLogger(ChipObjectImpl.class);
	/**
	 * Each map is keyed by the wrapper's own key and keeps insertion order; adding a second
	 * wrapper with an existing key replaces the value but keeps the first one's position.
	 */
	private final Map<String, IFanObject> mFans = new LinkedHashMap<String, IFanObject>();
	private final Map<String, IVoltageObject> mVoltages = new LinkedHashMap<String, IVoltageObject>();
	private final Map<String, ITemperatureObject> mTemperatures = new LinkedHashMap<String, ITemperatureObject>();
	private final Map<String, ICurrentObject> mCurrents = new LinkedHashMap<String, ICurrentObject>();
	private final Map<String, ISwitchObject> mSwitches = new LinkedHashMap<String, ISwitchObject>();
	private final Map<String, IPowerObject> mPowers = new LinkedHashMap<String, IPowerObject>();
	private final String mKey;
	/**
	 * A list rather than a map, so the same item can be added twice, and removal drops only the
	 * first match.
	 */
	private final List<IMonitorItemObject> mMonitorItemObjs = new ArrayList<IMonitorItemObject>();
	/**
	 * May be null when the factory found no native chip for the chip code; getInternalChip guards
	 * against this.
	 */
	private INativeChip mInternalChip = null;
	private IMotherboardObject mMotherboardObject = null;
	
	public ChipObjectImpl(INativeChip aChip, String aKey, IMotherboardObject aMBObject) {
		mInternalChip = aChip;
		mKey = aKey;
		mMotherboardObject = aMBObject;
	}

	@Override
	public INativeChip getInternalChip() throws ChipException {
		// Callers get a checked ChipException rather than a null chip to read from.
		if (null == mInternalChip) {
			throw new ChipException("There is no chip implementation for this item.");
		}
		return mInternalChip;
	}
	
	@Override
	public void setInternalChip(INativeChip aChip){
		mInternalChip = aChip;
	}

	@Override
	public List<IFanObject> getFans() {
		// A new list is built on each call, so callers may change it without touching the map,
		// though the wrapper objects themselves are shared.
		return new ArrayList<IFanObject>(mFans.values());
	}

	@Override
	public IFanObject getFan(String aKey) {
		// Returns null for a key with no fan, as Map.get does.
		return mFans.get(aKey);
	}

	@Override
	public void addFan(IFanObject aFan) {
		// Example: adding fans with keys F1, F2 and then F1 again leaves two entries, F1 (holding
		// the newer object) followed by F2.
		mFans.put(aFan.getKey(), aFan);
	}

	@Override
	public List<ICurrentObject> getCurrents() {
		return new ArrayList<ICurrentObject>(mCurrents.values());
	}

	@Override
	public ICurrentObject getCurrent(String aKey) {
		return mCurrents.get(aKey);
	}

	@Override
	public void addCurrent(ICurrentObject aCurrent) {
		mCurrents.put(aCurrent.getKey(), aCurrent);
	}

	@Override
	public List<ISwitchObject> getSwitches() {
		return new ArrayList<ISwitchObject>(mSwitches.values());
	}

	@Override
	public ISwitchObject getSwitch(String aKey) {
		return mSwitches.get(aKey);
	}

	@Override
	public void addSwitch(ISwitchObject aSwitch) {
		mSwitches.put(aSwitch.getKey(), aSwitch);
	}

	@Override
	public List<ITemperatureObject> getTemperatures() {
		return new ArrayList<ITemperatureObject>(mTemperatures.values());
	}

	@Override
	public ITemperatureObject getTemperature(String aKey) {
		return mTemperatures.get(aKey);
	}

	@Override
	public void addTemperature(ITemperatureObject aTemperature) {
		mTemperatures.put(aTemperature.getKey(), aTemperature);
	}

	@Override
	public List<IVoltageObject> getVoltages() {
		return new ArrayList<IVoltageObject>(mVoltages.values());
	}

	@Override
	public IVoltageObject getVoltage(String aKey) {
		return mVoltages.get(aKey);
	}

	@Override
	public void addVoltage(IVoltageObject aVoltage) {
		mVoltages.put(aVoltage.getKey(), aVoltage);
	}

	/* (non-Javadoc)
	 * @see com.velvera.ssm.tmhealth.model.IChipObject#getPowers()
	 */
	@Override
	public List<IPowerObject> getPowers() {
		return new ArrayList<IPowerObject>(mPowers.values());
	}

	/* (non-Javadoc)
	 * @see com.velvera.ssm.tmhealth.model.IChipObject#getPower(java.lang.String)
	 */
	@Override
	public IPowerObject getPower(String aKey) {
		return mPowers.get(aKey);
	}

	/* (non-Javadoc)
	 * @see com.velvera.ssm.tmhealth.model.IChipObject#addPower(com.velvera.ssm.tmhealth.monitoritem.IPowerObject)
	 */
	@Override
	public void addPower(IPowerObject aPower) {
		mPowers.put(aPower.getKey(), aPower);
	}

	/* (non-Javadoc)
	 * @see com.velvera.ssm.tmhealth.model.IChipObject#getKey()
	 */
	@Override
	public String getKey() {
		return mKey;
	}

	@Override
	public List<IMonitorItemOperator> getAllItems() {
		// Categories are appended in a fixed order: fans, voltages, temperatures, switches,
		// currents, powers. A chip with two fans and one temperature yields fan1, fan2, temp1.
		List<IMonitorItemOperator> result = new LinkedList<IMonitorItemOperator>();

		result.addAll(getFans());
		result.addAll(getVoltages());
		result.addAll(getTemperatures());
		result.addAll(getSwitches());
		result.addAll(getCurrents());
		result.addAll(getPowers());
		return result;
	}

	@Override
	public void addMonitorItem(IMonitorItemObject aObj) {
		mMonitorItemObjs.add(aObj);
	}

	@Override
	public List<IMonitorItemObject> getMonitorItems() {
		// The internal list itself is returned, so changes made by the caller alter this chip's
		// items.
		return mMonitorItemObjs;
	}

	@Override
	public IMotherboardObject getMotherboardObject() {
		return mMotherboardObject;
	}
	@Override
	public boolean removeMonitorItem(IMonitorItemObject aObj) {
		// Matches by equals; it returns false and changes nothing when the item was never added.
		return mMonitorItemObjs.remove(aObj);
	}
}
