package com.velvera.ssm.dao.memory.internal;

/**
 * One DIMM's ECC error tally checked against its limit. State 0 means within the limit and 1 means
 * over it.
 */
public class MemECCBean {
    // bank of DMI memory
    private String bank;
    // locator of DMI memory, it's same as source name in bios event log
    private String locator;
    // key of source name, the combination of bank and locator
    private String key;
    // Memory size, unit GB
    private double sizeGB;
    // DMI memory fail count limite from health condition
    private int failLimit;
    // DMI memory fail count from BIOS event
    private int failCount;
    private boolean isUnknown = false;
    private int state;

    public void setState(int state) {
    	this.state = state;
    }
    
    public boolean isUnknown() {
		return isUnknown;
	}

	public void setUnknown(boolean isUnknown) {
		this.isUnknown = isUnknown;
	}

	public MemECCBean(String bank, String locator, double sizeGB, int failCount, int failLimit) {
        setBank(bank);
        setLocator(locator);
        setSizeGB(sizeGB);
        setFailCount(failCount);
        setFailLimit(failLimit);
        setKey(bank + " " + locator);
        
        // State is fixed here from the constructor arguments. Later setFailCount or setFailLimit
        // calls do not recompute it. For example, count 3 with limit 3 gives 0, and count 4 gives
        // 1.
        int state = failCount <= failLimit ? 0 : 1;
        
        setState(state);
    }
    
    public static final String UNKNOWN_KEY = "DIMM Unknown";
    
    public static MemECCBean createUnknownMemECCBean(int failCount, int failLimit) {
    	MemECCBean bean = new MemECCBean(UNKNOWN_KEY, UNKNOWN_KEY, 0, failCount, failLimit);
    	// Replaces the constructor's "bank locator" key, which would repeat the text twice. Bank
    	// and locator still hold UNKNOWN_KEY, and callers match on those.
    	bean.setKey(UNKNOWN_KEY);
    	bean.setUnknown(true);
    	return bean;
    }
    
    public String getBank() {
        return bank;
    }

    public void setBank(String bank) {
        this.bank = bank;
    }

    public String getLocator() {
        return locator;
    }

    public void setLocator(String locator) {
        this.locator = locator;
    }
    
    public String getKey() {
    	return key;
    }
    
    public void setKey(String key) {
    	this.key = key;
    }

    public double getSizeGB() {
        return sizeGB;
    }

    public void setSizeGB(double sizeGB) {
        this.sizeGB = sizeGB;
    }

    public int getFailLimit() {
        return failLimit;
    }

    public void setFailLimit(int failLimit) {
        this.failLimit = failLimit;
    }
    
    public int getFailCount() {
        return failCount;
    }

    public void setFailCount(int failCount) {
        this.failCount = failCount;
    }
    
    public int getState() {
    	return state;
    }
}
