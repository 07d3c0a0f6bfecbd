/*
 * Wraps one monitor item configuration and exposes it through the monitor item interface. Most
 * getters and setters forward straight to that configuration object, so a change made here is seen
 * by anything else that holds the same configuration. Three links are kept only in this wrapper
 * and set after construction: a chip and two parameter objects. The high and low limits are read
 * and written through the two parameter objects. The OID getters ask the chip's motherboard object
 * for identifiers built from this item's global index, so setChip must be called before any of
 * them.
 */
package com.velvera.ssm.tmhealth.model.internal;

import com.velvera.ssm.tmhealth.config.IMonitorItemConfig;
import com.velvera.ssm.tmhealth.model.IChipObject;
import com.velvera.ssm.tmhealth.model.IMonitorItemObject;
import com.velvera.ssm.tmhealth.model.IParameterObject;
import com.velvera.ssm.tmhealth.monitoritem.SwitchFunc;

public class MonitorItemObjectImpl implements IMonitorItemObject
{
    /**
     * Monitor item part of monitor item configuration. 
     */
    private IMonitorItemConfig mMIConfig = null;
    
	/**
	 * Source of the high limit: getHighLimit and getFactoryHighLimit read its thresholds, and the
	 * two high-limit setters write them; while it is null, reads return 0 and writes are dropped.
	 */
	private IParameterObject mParaIndex1 = null;
	/**
	 * Source of the low limit, handled the same way as the high-limit parameter but by the
	 * low-limit accessors.
	 */
	private IParameterObject mParaIndex2 = null;
	/**
	 * Not taken from the configuration; it stays null until setChip is called, and every OID
	 * getter dereferences it.
	 */
	private IChipObject mChip = null;
	
    /** Flag to indicate if this monitor item should be used to display THERMAL_TEXT. **/
    private boolean isThermalText = false;
    
    /**
     * Constructs a monitor item object from the configuration part.
     * 
     * @param aConfig Monitor item part of configuration.
     */
	public MonitorItemObjectImpl(IMonitorItemConfig aConfig)
	{
	    // The reference itself is stored, so every setter below writes into the caller's
	    // configuration object.
	    mMIConfig = aConfig;
	}
	
	@Override
    public byte getBusType()
	{
	    return mMIConfig.getBusType();
	}
	
    @Override
	public String getCategory()
    {
        return mMIConfig.getCategory();
    }

	@Override
    public int getChipCode()
	{
        return mMIConfig.getChipCode();
    }

    @Override
	public String getComponentName()
    {
        return mMIConfig.getComponentName();
    }
    
    
    @Override
	public String getID()
    {
        return mMIConfig.getID();
    }

    @Override
	public boolean getMonitor()
    {
        return mMIConfig.getMonitor();
    }

    @Override
	public String getName()
    {
        return mMIConfig.getName();
    }

    @Override
	public short getOffset()
    {
        return mMIConfig.getOffset();
    }
    
    @Override
	public int getSlave()
    {
        return mMIConfig.getSlave();
    }

    @Override
	public int getSource()
    {
        return mMIConfig.getSource();
    }

    
    public void setBusType(byte aBusType)
    {
        mMIConfig.setBusType(aBusType);
    }

    @Override
	public void setCategory(String aCategory)
    {
        mMIConfig.setCategory(aCategory);
    }

    @Override
	public void setChipCode(int aChipCode)
    {
        mMIConfig.setChipCode(aChipCode);
    }

    @Override
	public void setComponentName(String aComponentName)
    {
        mMIConfig.setComponentName(aComponentName);
    }
    
    @Override
	public void setID(String aID)
    {
        mMIConfig.setID(aID);
    }
 
    @Override
	public void setMonitor(boolean aMonitor)
    {
        mMIConfig.setMonitor(aMonitor);
    }

    @Override
	public void setName(String aName)
    {
        mMIConfig.setName(aName);
    }
    
    @Override
	public void setOffset(final short aOffset)
    {
        mMIConfig.setOffset(aOffset);
    }

    @Override
	public void setSlave(int aSlave)
    {
        mMIConfig.setSlave(aSlave);
    }

    @Override
	public void setSource(int aSource)
    {
        mMIConfig.setSource(aSource);
    }
    
    /**
     * Returns null until setChip has been called.
     */
    @Override
	public IChipObject getChip()
    {
        return mChip;
    }
    
    /**
     * Represents MonitorItem as string.
     * @return String representation of Monitor item object.
     */
    public String toString() {
        // Two wrappers around the same configuration therefore print the same text.
        return mMIConfig.toString();
    }

	@Override
	public String getKey() {
		// The key is the configuration ID, so two items with the same ID produce equal keys.
		return this.getID();
	}
	
    public byte getActivate() {
        return mMIConfig.getActivate();
    }

    public void setActivate(byte aActivate) {
        mMIConfig.setActivate(aActivate);
    }

    public String getVoltFunc() {
        return mMIConfig.getVoltFunc();
    }

    public void setVoltFunc(String aVoltFunc) {
        mMIConfig.setVoltFunc(aVoltFunc);
    }

    public String getCurrentFunc() {
        return mMIConfig.getCurrentFunc();
    }

    public void setCurrentFunc(String aCurrentFunc) {
        mMIConfig.setCurrentFunc(aCurrentFunc);
    }

    public String getChipKey() {
        return mMIConfig.getChipKey();
    }

    /**
     * Replaces the chip used by getChip and by all the OID lookups below; any value is accepted,
     * null included.
     */
    public void setChip(IChipObject aChipObject) {
    	mChip = aChipObject;
    }
    
    @Override
    public IParameterObject getParaIndex1() {
        return mParaIndex1;
    }
    
    @Override
    public IParameterObject getParaIndex2() {
        return mParaIndex2;
    }

    @Override
    public void setParaIndex1(IParameterObject paramObj) {
        mParaIndex1 = paramObj;
    }

    @Override
    public void setParaIndex2(IParameterObject paramObj) {
        mParaIndex2 = paramObj;
    }

    /**
     * Gives direct access to the backing configuration; only the chip, the two parameter links and
     * the thermal-text flag live outside it.
     */
    public IMonitorItemConfig getConfig() {
        return mMIConfig;
    }

    @Override
    public int getGlobalIndex() {
        return mMIConfig.getGlobalIndex();
    }

    @Override
    public int getLocalIndex() {
        return mMIConfig.getLocalIndex();
    }

    @Override
    public byte getReset() {
        return mMIConfig.getReset();
    }

    @Override
    public void setReset(byte aReset) {
        mMIConfig.setReset(aReset);
    }

    @Override
    public String getDivisorOID() {
        // Each index-based OID getter goes from chip to motherboard object and passes the global
        // index from the configuration; an item whose global index is 3 asks for getDivisorOID(3).
        return getChip().getMotherboardObject().getDivisorOID(getGlobalIndex());
    }
    @Override
    public String getHighLimitOID() {
        return getChip().getMotherboardObject().getHighLimitOID(getGlobalIndex());
    }
    @Override
    public String getIsMonitorOID() {
        return getChip().getMotherboardObject().getIsMonitorOID(getGlobalIndex());
    }
    @Override
    public String getLowLimitOID() {
        return getChip().getMotherboardObject().getLowLimitOID(getGlobalIndex());
    }
    @Override
    public String getMaxReadingOID() {
        return getChip().getMotherboardObject().getMaxReadingOID(getGlobalIndex());
    }
    @Override
    public String getMinReadingOID() {
        return getChip().getMotherboardObject().getMinReadingOID(getGlobalIndex());
    }
    @Override
    public String getMonitorEntryOID() {
        return getChip().getMotherboardObject().getMonitorEntryOID(getGlobalIndex());
    }
    @Override
    public String getMonitorIndexOID() {
        return getChip().getMotherboardObject().getMonitorIndexOID(getGlobalIndex());
    }
    @Override
    public String getNameOID() {
        return getChip().getMotherboardObject().getNameOID(getGlobalIndex());
    }
    @Override
    public String getReadingOID() {
        return getChip().getMotherboardObject().getReadingOID(getGlobalIndex());
    }
    @Override
    public String getTypeOID() {
        return getChip().getMotherboardObject().getTypeOID(getGlobalIndex());
    }
    @Override
    public String getEnterpriseOID() {
        // This lookup takes no index, so every item on the same motherboard object gets the same
        // enterprise OID.
        return getChip().getMotherboardObject().getEnterpriseOID();        
    }
    
    /**
     * Checks if this monitor item should be used to display THERMAL_TEXT.
     * 
     * @return True if this monitor item should be used to display THERMAL_TEXT.
     *         Otherwise, returns false.
     */
    public boolean isThermalText() {
    	// The flag is held only by this wrapper, so a new wrapper over the same configuration
    	// starts with false.
    	return isThermalText;
    }
    
    /**
     * Marks this monitor object as the one which should be used to display the
     * THERMAL_TEXT.
     * 
     * @param aIsThermalText A boolean value indicating if this monitor item
     *                       should be used to display THERMAL_TEXT.
     */
    public void setThermalText(final boolean aIsThermalText) {
    	isThermalText = aIsThermalText;
    }
    
    @Override
    public boolean isPSSensor() {
        // The source code decides the sensor kind: 1 is PS, 2 is SB and 0 is built-in. Any other
        // value, such as 3, makes all three checks return false.
        return getSource() == 1;
    }

    @Override
    public boolean isSBSensor() {
        return getSource() == 2;
    }
    
    @Override
    public void setRatioAddress(int aAddress) {
		mMIConfig.setRatioAddress(aAddress);
    }

    @Override
    public int getRatioAddress() {
		return mMIConfig.getRatioAddress();
    }


    @Override
    public void setDataAddress(int aAddress) {
		mMIConfig.setDataAddress(aAddress);
    }

    @Override
    public int getDataAddress() {
		return mMIConfig.getDataAddress();
    }

    /**
     * Get the factor from monitor item configuration.
     * @return Value of factor.
     */
    public double getFactor() {
        // The factor is stored in the configuration, so setFactor changes what every holder of
        // that configuration reads.
        return mMIConfig.getFactor();
    }

    /**
     * Set the factor in monitor item configuration.
     * @param aMFactor The value will be set as new factor value.
     */
    public void setFactor(double aMFactor) {
        mMIConfig.setFactor(aMFactor);
    }

	@Override
	public double getHighLimit() {
		// Falls back to 0 when no parameter object is linked, so a missing high limit reads the
		// same as a threshold of 0.
		double value = 0;
		if (mParaIndex1 != null) {
			value = mParaIndex1.getThreshold();
		}
		return value;
	}
	
    /**
     * Reads the factory threshold from the same parameter object that supplies the current high
     * limit; it also falls back to 0.
     */
    public double getFactoryHighLimit() {
        double value = 0;
        if (mParaIndex1 != null) {
            value = mParaIndex1.getFactoryThreshold();
        }
        return value;
    }

	@Override
	public double getLowLimit() {
		// Mirrors getHighLimit, but reads from the second parameter object.
		double value = 0;
		if (mParaIndex2 != null) {
		    value = mParaIndex2.getThreshold();
		}
		return value;
	}
	
    public double getFactoryLowLimit() {
        double value = 0;
        if (mParaIndex2 != null) {
            value = mParaIndex2.getFactoryThreshold();
        }
        return value;
    }

	@Override
	public void setHighLimit(Double aValue) {
	    // With no parameter object linked, the value is ignored without error; otherwise the
	    // Double is passed on as given.
	    if (mParaIndex1 != null) {
	        mParaIndex1.setThreshold(aValue);
		}
	}

	@Override
	public void setLowLimit(Double aValue) {
	    if (mParaIndex2 != null) {
	        mParaIndex2.setThreshold(aValue);
		}
	}
	
	@Override
	public void setFactoryHighLimit(Double aValue) {
	    // Writes the factory threshold on the same parameter object that holds the current high
	    // threshold, so the setter and getFactoryHighLimit stay paired.
	    if (mParaIndex1 != null) {
	        mParaIndex1.setFactoryThreshold(aValue);
	    }
	}
	
    @Override
    public void setFactoryLowLimit(Double aValue) {
        // Like setFactoryHighLimit, but targets the low-limit parameter object and is also skipped
        // while that object is null.
        if (mParaIndex2 != null) {
            mParaIndex2.setFactoryThreshold(aValue);
        }
    }
    
    @Override
    public boolean isBuiltinSensor() {
        // Source 0 marks a built-in sensor, alongside the PS and SB codes checked above.
        return (getSource() == 0);
    }
    
    @Override
    public SwitchFunc getSwitchFunc() {
        // Comes straight from the configuration; this wrapper keeps no copy of it.
        return mMIConfig.getSwitchFunc();
    }
}
