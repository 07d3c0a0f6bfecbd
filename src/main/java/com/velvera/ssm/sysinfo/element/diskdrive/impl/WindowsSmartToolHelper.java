/*
 * Runs a smartctl.exe found under the native libs folder through PluginInvocater and parses its
 * text output. getAllCSMIDevices scans for CSMI devices and turns each one's "-i" report into a
 * Device with name, model, capacity in bytes and serial number, skipping CD/DVD drives.
 * getAllNVMEDevices maps each NVMe device's serial number to its device name. Both pull report
 * values line by line through getValue.
 */
package com.velvera.ssm.sysinfo.element.diskdrive.impl;

import com.velvera.ssm.common.io.FileFinder;
import com.velvera.ssm.plugin.IPluginState;
import com.velvera.ssm.plugin.PluginInvocater;

import java.io.BufferedReader;
import java.io.File;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class WindowsSmartToolHelper {

    private static Logger logger = LoggerFactory.getLogger(WindowsSmartToolHelper.class);
    /**
     * Relative to the process working directory.
     */
    private static final String BASE_PATH = "." + File.separator + "libs" + File.separator + "native" + File.separator;
    /**
     * Resolved once, when each instance is built.
     */
    private String smarttoolPath = getSmartToolPath();
    private static final int DEFAULT_TIMEOUT = 60;

    private static final String KEY_USER_CAPACITY = "User Capacity";
    private static final String KEY_DEVICE_MODEL = "Device Model";
    private static final String KEY_SERIAL_NUMBER = "Serial Number";
    private static final String KEY_SMART_SUPPORT = "SMART support is";
    private static final String CDDVD = "CD/DVD";
    private static final String SMART_TOOL = "smartctl.exe";

    private static final String CSMI_PATTERN = "csmi\\d+,\\d+";
    private static final String NVME_PATTERN = "nvme\\d+";


    /**
     * When FileFinder finds nothing, it falls back to an unchecked default path, so a missing tool
     * only shows up when a command runs.
     */
    private String getSmartToolPath() {
        FileFinder finder = new FileFinder(new String[] { BASE_PATH });
        File smart = finder.find(SMART_TOOL);
        if (null != smart) {
            return smart.getPath();
        }
        return BASE_PATH + SMART_TOOL;
    }

    private String runCommand(String args) {
        return runCommand(args, DEFAULT_TIMEOUT);
    }

    private String runCommand(String args, int timeout) {
        if (null == smarttoolPath) {
            return null;
        }
        // The path is quoted so that a directory containing spaces stays one argument; the summary
        // is the tool output that the parsers read.
        IPluginState state = PluginInvocater.execute("\"" + smarttoolPath + "\" " + args, timeout);
        return state.getSummary();
    }

    public List<Device> getAllCSMIDevices(){
        List<Device> deviceList = new ArrayList<>();

        try {
            // Any exception, including one from a null summary, ends the scan; the devices
            // collected so far are still returned.
            String deviceSummary = runCommand("-d csmi --scan");
            BufferedReader bufReader = new BufferedReader(new StringReader(deviceSummary));
            String deviceString = null;

            while( (deviceString = bufReader.readLine()) != null) {
                // Lines without a match are skipped; a line containing "csmi0,1" yields the name
                // "csmi0,1", which is passed back to smartctl with "-i".
                String name = parseDeviceName(deviceString, CSMI_PATTERN);
                if (name == null) continue;
                Device dev = getCSMIDeviceByName(name);
                if(dev != null){
                    deviceList.add(dev);
                }
            }
        } catch(Exception e) {
            logger.error("Failed to fetch CSMI Device", e);
        }

        return deviceList;
    }

    public Map<String, String> getAllNVMEDevices() {
        final Map<String, String> serialNumberMap = new HashMap<>();

        try {
            String deviceSummary = runCommand("-d nvme --scan");
            BufferedReader bufReader = new BufferedReader(new StringReader(deviceSummary));
            String deviceString = null;

            while((deviceString = bufReader.readLine()) != null) {
                String name = parseDeviceName(deviceString, NVME_PATTERN);

                if (name == null) continue;
                putSNFromSmartCtl(serialNumberMap, name);
            }
        } catch(Exception e) {
            logger.error("Failed to fetch NVME Device", e);
        }

        return serialNumberMap;
    }

    private String parseDeviceName(String line, String typeOfPattern) {
        Pattern namepattern = Pattern.compile(typeOfPattern);
        Matcher matcher = namepattern.matcher(line);
        if(matcher.find()){
            return matcher.group();
        }
        return null;
    }

    private void putSNFromSmartCtl(Map<String, String> serialNumberMap, String name) {
        final String deviceInfo = runCommand("-i " + name);
        String serialNumber = getValue(KEY_SERIAL_NUMBER, deviceInfo);
        // Keyed by serial number: a serial that is not found becomes a null key, and a repeated
        // serial keeps the last device name.
        serialNumberMap.put(serialNumber, name);
    }

    public Device getCSMIDeviceByName(final String name){
        final String deviceInfo = runCommand("-i " + name);

        // Devices whose SMART support line mentions CD/DVD are dropped.
        if (isInvalidDevice(deviceInfo)) {
            return null;
        }

        Device device = new Device();
        device.setName(name);
        String capacityValue = getValue(KEY_USER_CAPACITY, deviceInfo);
        device.setCapacity(convertCapacity(capacityValue));
        device.setModel(getValue(KEY_DEVICE_MODEL, deviceInfo));
        device.setSerialNumber(getValue(KEY_SERIAL_NUMBER, deviceInfo));
        return device;
    }

    private boolean isInvalidDevice(final String deviceInfo) {
        final String smartSupportIsValue = getValue(KEY_SMART_SUPPORT, deviceInfo);
        return ((smartSupportIsValue != null) && smartSupportIsValue.contains(CDDVD));
    }

    private String convertCapacity(String capacityValue) {
        if (capacityValue == null) {
            return null;
        }
        // "1,000,204,886,016 bytes [1.00 TB]" becomes "1000204886016".
        return capacityValue.split(" ")[0].replaceAll(",", "");
    }

    private String getValue(final String key, final String deviceInfo) {
        // The key is used as a regex; "." stops at a line end, so the first line containing the
        // key with text after it is used.
        Pattern pattern = Pattern.compile(key + ".+");
        Matcher matcher = pattern.matcher(deviceInfo);
        if(matcher.find()){
            // Removes the key and the first colon, so "Serial Number:   ABC123" gives "ABC123".
            return matcher.group().replace(key, "").replaceFirst(":", "").trim();
        }
        return null;
    }
}
