package com.velvera.ssm.tmhealth.model;

/**
 * This is I2CDeviceNotExistException which is thrown when an I2C device does not exist.
 */
public class I2CDeviceNotExistException extends I2CException {
    private static final long serialVersionUID = -2396578852676362009L;
    private String mDeviceName = "";
    private String mDriverName = "";
    private String mChipName = "";

    /**
     * Create an exception with a message.
     *
     * @param aMsg error message.
     * @param aI2CDeviceName I2C device name.
     * @param aI2CDriverName I2C driver name.
     * @param aChipName chip name.
     */
    public I2CDeviceNotExistException(String aMsg, String aI2CDeviceName, String aI2CDriverName, String aChipName) {
        // Any of the names may be passed as null, which replaces the "" defaults.
        super(aMsg);
        mDeviceName = aI2CDeviceName;
        mDriverName = aI2CDriverName;
        mChipName = aChipName;
    }

    /**
     * Get driver  name.
     * @return driver name.
     */
    public String getDriverName() {
        return mDriverName;
    }

    /**
     * Set driver  name.
     * @param aDriverName driver name.
     */
    public void setDriverName(String aDriverName) {
        mDriverName = aDriverName;
    }

    /**
     * Get device name.
     * @return device name.
     */
    public String getDeviceName() {
        return mDeviceName;
    }

    /**
     * Set device name.
     * @param aDeviceName device name.
     */
    public void setDeviceName(String aDeviceName) {
        mDeviceName = aDeviceName;
    }

    /**
     * Chip name is fixed at construction and has no setter.
     */
    public String getChipName() {
        return mChipName;
    }
}
