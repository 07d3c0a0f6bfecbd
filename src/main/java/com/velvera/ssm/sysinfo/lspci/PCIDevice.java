package com.velvera.ssm.sysinfo.lspci;

import java.util.ArrayList;
import java.util.List;

/**
 * Pci device data structure.
 */
public class PCIDevice {
    private String deviceName;
    private String vendorName;
    private String className;
    /**
     * Stored as a signed byte; toString still prints it as two unsigned hex digits.
     */
    private byte rev;
    /**
     * Starts as an empty mutable list, and getDrivers returns this same list, so callers can add
     * to it directly.
     */
    private List<String> drivers = new ArrayList<String>();
    private byte bus;
    private byte dev;
    private byte func;


    /**
     * Get device name.
     *
     * @return  device name.
     */
    public String getDeviceName() {
        return deviceName;
    }

    /**
     * Set device name.
     *
     * @param aDeviceName PCI device name.
     */
    public void setDeviceName(String aDeviceName) {
        deviceName = aDeviceName;
    }

    /**
     * Get Vendor name.
     *
     * @return  vendor  name.
     */
    public String getVendorName() {
        return vendorName;
    }

    /**
     * Set Vendor name.
     *
     * @param aVendorName PCI  Vendor name.
     */
    public void setVendorName(String aVendorName) {
        vendorName = aVendorName;
    }

    /**
     * Get class name.
     *
     * @return  class name.
     */
    public String getClassName() {
        return className;
        }

    /**
     * Set class name.
     *
     * @param aClassName PCI  class name.
     */
    public void setClassName(String aClassName) {
        className = aClassName;
    }

    /**
     * Get Revision.
     *
     * @return  revision.
     */
    public byte getRev() {
        return rev;
    }

    /**
     * Set Revision.
     *
     * @param aRev  revision.
     */
    public void setRev(byte aRev) {
        rev = aRev;
    }


    /**
     * Get Drivers List.
     *
     * @return  Drivers List of string.
     */
    public List<String> getDrivers() {
        return drivers;
    }

    /**
     * Set Drivers List.
     *
     * @param  aDrivers List of string.
     */
    public void setDrivers(List<String> aDrivers) {
        drivers = aDrivers;
    }

    /**
     * Get bus.
     *
     * @return  bus.
     */
    public byte getBus() {
        return bus;
    }

    /**
     * Set bus.
     *
     * @param  aBus bus.
     */
    public void setBus(byte aBus) {
        bus = aBus;
    }

    /**
     * Get dev.
     *
     * @return  dev.
     */
    public byte getDev() {
        return dev;
    }

    /**
     * Setdev.
     *
     * @param  aDev  dev.
     */
    public void setDev(byte aDev) {
        dev = aDev;
    }

    /**
     * Get func.
     *
     * @return  func.
     */
    public byte getFunc() {
        return func;
    }

    /**
     * Set func.
     *
     * @param aFunc  func.
     */
    public void setFunc(byte aFunc) {
        this.func = aFunc;
    }

    @Override
    public String toString() {

        StringBuffer sb = new StringBuffer();
        // Formats as bus:dev.func, e.g. bus 0x3b, dev 0, func 1 gives "3b:00.1". func fits in 3
        // bits, so one digit. %X on a Byte prints it unsigned, and toLowerCase gives lowercase
        // hex.
        sb.append(String.format("%02X", bus).toLowerCase())
        .append(":")
        .append(String.format("%02X", dev).toLowerCase())
        .append(".")
        .append(String.format("%X", func).toLowerCase())
        .append(" ")
        .append(className)
        .append(": ")
        .append(vendorName)
        .append(" ")
        .append(deviceName);
        // A revision of 0 is left out of the text, so "(rev 00)" never appears.
        if (rev != 0) {
            sb.append(" (rev ").append(String.format("%02X", rev).toLowerCase()).append(")");
        } 
        return sb.toString();
    }
}
