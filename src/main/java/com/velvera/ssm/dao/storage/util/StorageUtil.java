/*
 * Collects the machine's physical disks from the default system-information factory and returns
 * only those with an IDE, SATA, SAS or SCSI interface. Each disk comes back as a map of attribute
 * names to values, with an added SmartIndex entry. getAllPhysicalDisk turns each flat key/value
 * record into a map, fetches the NVMe serial-to-name map once, and then has
 * convertDiskNameToSmartIndex derive each disk's SmartIndex. Off Windows the disk name is used
 * unchanged; on Windows it tries a CSMI name, then the NVMe map, then the PHYSICALDRIVE number, in
 * that order.
 */
package com.velvera.ssm.dao.storage.util;

import com.velvera.ssm.common.PlatformUtil;
import com.velvera.ssm.sysinfo.cli.SysInfoNameEnum;
import com.velvera.ssm.sysinfo.core.ISysInfoFactory;
import com.velvera.ssm.sysinfo.core.OSPlatform;
import com.velvera.ssm.sysinfo.core.SysInfoException;
import com.velvera.ssm.sysinfo.element.diskdrive.DiskDriveEnum;
import com.velvera.ssm.sysinfo.element.diskdrive.impl.WindowsSmartToolHelper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class StorageUtil {
    private static Logger logger = LoggerFactory.getLogger(StorageUtil.class);

    /**
     * Used with matches(), so it must cover the whole name, e.g. "csmi0,1"; a name with any extra
     * text around it does not qualify.
     */
    private static final String CSMI_PATTERN = "csmi\\d+,\\d+";
    
    public static List<Map<String, String>> getAllPhysicalDisk() throws SysInfoException {

        logger.debug("Enter getAllPhysicalDisk");

        List<Map<String, String>> rows = new ArrayList<>();

        logger.debug("Get ISysInfoFactory");
        ISysInfoFactory sysinfo = OSPlatform.getDefaultSysInfoFactory();
        logger.debug("Get Disk data, sysinfoFactory: {}", sysinfo);

        String[][] data = sysinfo.getRecords(SysInfoNameEnum.disk);
        logger.debug("Setup disk data, data length: {}", data.length);

        // Each record is a flat list of alternating keys and values
        for (int i = 0; i < data.length; i++) {
            Map<String, String> obj = new HashMap<String, String>();
            // Keys sit at even indices and their values at the next odd index, so every record
            // must have even length; a repeated key keeps its last value.
            for (int j = 0; j < data[i].length; j = j + 2) {
                obj.put(data[i][j], data[i][j + 1]);
            }

            rows.add(obj);
        }

        List<Map<String, String>> hds = new ArrayList<Map<String,String>>();
        
        // Fetched once before the loop so the NVMe lookup runs a single time for all disks rather
        // than once per disk.
        Map<String, String> nvmeDevices = getNvmeDevicesMap();

        for (Map<String, String> map : rows) {
            // Every record must carry an "Interface Type" key, otherwise get returns null and
            // toUpperCase throws; Locale.ENGLISH makes the upper-casing independent of the default
            // locale, so "sata" becomes "SATA".
            String interfaceType = map.get("Interface Type").toUpperCase(Locale.ENGLISH);
            // Records with any other interface type are dropped and never get a SmartIndex.
            if (interfaceType.equals("IDE") || interfaceType.equals("SATA") || interfaceType.equals("SAS") || interfaceType.equals("SCSI")) {
                String smartIndex = convertDiskNameToSmartIndex(map, nvmeDevices);
                map.put("SmartIndex", smartIndex);
                hds.add(map);
            }
        }

        logger.debug("Leave getAllPhysicalDisk");

        return hds;
    }

    private static String convertDiskNameToSmartIndex(Map<String, String> diskMap, Map<String, String> nvmeMap) {
        final String name = diskMap.get(DiskDriveEnum.NAME.getDisplayName());
        final String serialNumber = diskMap.get(DiskDriveEnum.SERIAL_NUMBER.getDisplayName());

        if (!PlatformUtil.isWindows()) {
            return name;
        }

        Pattern csmiNamepattern = Pattern.compile(CSMI_PATTERN);
        Matcher csmiMatcher = csmiNamepattern.matcher(name);

        if (csmiMatcher.matches()) {
            return name;
        }
        
        // Reached only on Windows for non-CSMI names; a disk whose serial number is a key of the
        // NVMe map takes the mapped name instead of a pd name.
        String nvmeDiskName = nvmeMap.get(serialNumber);
        if(nvmeDiskName != null){
            return nvmeDiskName;
        }
        
        // findEndIndex gives the index just past the last "PHYSICALDRIVE", so a name ending in
        // "PHYSICALDRIVE3" yields "pd3"; a name without that text gives -1, and substring(-1)
        // throws StringIndexOutOfBoundsException.
        int s = StringSerachUtil.findEndIndex(name, "PHYSICALDRIVE");

        return "pd" + name.substring(s, name.length());
    }
    
    private static Map<String, String> getNvmeDevicesMap() {
        if (PlatformUtil.isWindows()) {
            //Additional information about nvme device
            WindowsSmartToolHelper smartTool = new WindowsSmartToolHelper();
            return smartTool.getAllNVMEDevices();
        }

        // Off Windows the caller gets an empty immutable map; convertDiskNameToSmartIndex returns
        // before consulting it there anyway.
        return Collections.emptyMap();
    }
    
    public static void main(String[] args) {
    	// Exercises the pd conversion: three slashes plus the 13 letters of PHYSICALDRIVE put the
    	// end index at 16, so this prints 16 and then 10.
    	String name = "///PHYSICALDRIVE10";
        int s = StringSerachUtil.findEndIndex(name, "PHYSICALDRIVE");
        System.out.println(s + "");
        System.out.println(name.substring(s, name.length()));
	}
}
