/*
 * Supplies shared helpers for disk drive subclasses: building PCI device ID strings from storage
 * adapter records, flagging logical volumes, and reading SATA and NVMe slot data over IPMI. The
 * IPMI helpers first check whether the KCS interface is ready. When it is not, or when the call
 * throws, they return null or an empty map instead of failing. The two path constants are resolved
 * from the home directory once, when the class loads.
 */
package com.velvera.ssm.sysinfo.element.diskdrive.impl;

import com.velvera.ssm.common.SD5HomeUtil;
import com.velvera.ssm.common.io.FileUtil;
import com.velvera.ssm.ipmi.IpmiUtil;
import com.velvera.ssm.ipmi.SsmIPMI;
import com.velvera.ssm.sysinfo.element.storageadapter.IStorageAdapterInfo;
import com.velvera.ssm.sysinfo.element.storageadapter.impl.LSIStorageAdapterInfoStorCli;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * SD5 version of disk drive information.
 * 
 */
public abstract class AbstractSD5DiskDriveInfo extends AbstractDiskDriveInfo {

    private static Logger logger = LoggerFactory
            .getLogger(AbstractSD5DiskDriveInfo.class);

    private static final String SMCIPMITOOL_PROP = SD5HomeUtil.getPath("SMCIPMITool.properties");
    private static final String BIOS_SATA_INFO_BIN = SD5HomeUtil.getPath("config/BiosSataInfo.bin");

    /**
     * Generate device IDs using PCI VEN, DEV, SUBSYS value.
     */
    protected List<String> getPCIInfoFromStorageAdapter() {
        logger.debug("Enter getPCIInfoFromStorageAdapter");

        // Get PCI information (SUBSYS, VEN, DEV)
        List<String> list = new ArrayList<>();
        // Each record from the storage adapter query becomes one ID string, so an empty record set
        // gives an empty list.
        IStorageAdapterInfo adapters = new LSIStorageAdapterInfoStorCli();
        String[][] recordSet = adapters.getRecords();
        for (String[] record : recordSet) {
            StringBuffer pciData = new StringBuffer();
            // Fields 17 and 19 supply VEN and DEV, and field 23 followed by field 21 forms SUBSYS.
            // For example, 0x1000 and 0x5d give PCI\VEN_1000&DEV_005D, and the whole string is
            // then upper-cased.
            pciData.append("PCI\\VEN_").append(convertHexDesc(record[17]));
            pciData.append("&DEV_").append(convertHexDesc(record[19]));
            pciData.append("&SUBSYS_").append(convertHexDesc(record[23]))
                    .append(convertHexDesc(record[21]));
            list.add(pciData.toString().toUpperCase(Locale.ENGLISH));
        }

        logger.debug("Leave getPCIInfoFromStorageAdapter");

        return list;
    }

    /**
     * Returns true as soon as any field contains the logical-volume marker text. If no field
     * contains it, including for an empty array, the result is false.
     */
    protected boolean isLogicalVolume(String[] record) {
        boolean isLogical = false;
        // check every field for the LSI logical volume marker
        for (String string : record) {
            if (string.contains("LSI Logical Volume")) {
                isLogical = true;
                break;
            }
        }
        return isLogical;
    }

    protected BiosSataInfo getBiosSataInfo() {
        BiosSataInfo sataInfo = null;
        SsmIPMI ipmi = new SsmIPMI();
        byte[] smbios = null;

        // The finally block also runs on the early return below, so the tool properties file is
        // deleted whenever it exists. The SATA info binary is only checked for existence and is
        // left on disk.
        try {
            if (!IpmiUtil.isKcsReady()) {
                logger.info("BMC is not available. Is KCS ready : {}", IpmiUtil.isKcsReady());
                return sataInfo;
            }

            smbios = ipmi.getSataDiskDataFromSMBios(BIOS_SATA_INFO_BIN);
            // Stays null if reading the SMBIOS data or building BiosSataInfo throws; only the
            // exception message is logged.
            sataInfo = new BiosSataInfo(smbios);
        } catch (Exception e) {
            logger.error("{}", e.getMessage());
        } finally {
            File f = new File(BIOS_SATA_INFO_BIN);
            if (f.exists()) {
                logger.debug("Retrieve BiosSataInfo successfully...");
            }
            f = new File(SMCIPMITOOL_PROP);
            if (f.exists()) {
                FileUtil.deleteEx(SMCIPMITOOL_PROP);
            }
        }

        return sataInfo;
    }

    protected Map<String, String> getNvmeSlots() {
        Map<String, String> nvmeSlots = new HashMap<>();
        try {
            if (!IpmiUtil.isKcsReady()) {
                logger.info("BMC is not available. Is KCS ready : {}", IpmiUtil.isKcsReady());
                return nvmeSlots;
            }

            // When KCS is not ready or the lookup throws, callers get an empty map rather than an
            // exception.
            nvmeSlots = new SsmIPMI().getNvmeSlots();
        } catch (Exception e) {
            logger.error("", e);
        }
        return nvmeSlots;
    }

    /**
     * Input without 0x is returned unchanged. Otherwise the text after the 0x marker is kept,
     * upper-cased and left-padded with zeros to four digits, so 0x5d becomes 005D. Longer values
     * are not truncated.
     */
    private String convertHexDesc(String aHexStr) {
        StringBuilder hex = new StringBuilder();

        if (!aHexStr.toUpperCase(Locale.ENGLISH).contains("0X")) {
            return aHexStr;
        }

        String[] subStr = aHexStr.toUpperCase(Locale.ENGLISH).split("0X");
        for (int i = subStr[1].length(); i < 4; i++) {
            hex.append("0");
        }
        hex.append(subStr[1]);

        logger.debug("aHexStr = {}, convertHex = {}", aHexStr, hex.toString());

        return hex.toString();
    }

}
