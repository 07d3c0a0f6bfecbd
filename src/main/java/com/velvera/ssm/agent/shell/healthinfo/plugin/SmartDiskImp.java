/*
 * Builds SNMP data lines for every drive the storage DAO returns, one line per non-empty drive
 * attribute under the prefix 100.1.4.1. dumpSNMPMessage fetches the DAO, reads the cache setting
 * from smarthd.properties, and, when caching is off, rewrites the drive cache before reading it.
 * It then formats each drive's fields and hands the text to OidUtil for sorting. The DAO and the
 * cache flag are stored in fields on each dump, so getDiskInfo relies on dumpSNMPMessage having
 * set mStorageInfo first.
 */
package com.velvera.ssm.agent.shell.healthinfo.plugin;

import com.velvera.ssm.agent.plugin.util.AgentDaoUtil;
import com.velvera.ssm.agent.shell.healthinfo.ISNMPPlugin;
import com.velvera.ssm.agent.shell.healthinfo.OidUtil;
import com.velvera.ssm.common.Consts;
import com.velvera.ssm.common.StringUtil;
import com.velvera.ssm.dao.health.vo.ItemBean;
import com.velvera.ssm.dao.storage.IStorageInfo;
import com.velvera.ssm.dao.storage.SMARTHardDrive;
import com.velvera.ssm.dao.storage.StorageItemBean;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Properties;

/**
 * Oid 100.1.4
 * {modindex}.1 SMART HD S/N
 * {modindex}.2 SMART HD Name
 * {modindex}.3 SMART HD Vendor
 * {modindex}.4 SMART HD State
 * {modindex}.5 SMART HD Model
 * {modindex}.6 SMART HD Size
 * {modindex}.8 SMART HD Media Type
 * {modindex}.9 SMART HD Interface Type
 * {modindex}.10 SMART HD Controller
 * {modindex}.11 SMART HD SLOT ID
 */
public class SmartDiskImp implements ISNMPPlugin {
    /**
     * Each line passes this prefix, "1", an attribute suffix, the drive number, then
     * ",type,value\n" to apendStrings, in that order.
     */
    public static final String SMARTHD = "100.1.4.";
    /**
     * The suffixes carry dots on both ends so they fit between the "1" and the drive number; there
     * is no suffix for attribute 7.
     */
    private static final String diskSerialNumber = ".1.";
    private static final String diskName = ".2.";
    private static final String diskVendor = ".3.";
    private static final String diskState = ".4.";
    private static final String diskModel = ".5.";
    private static final String diskSize = ".6.";
    private static final String diskMediaType = ".8.";
    private static final String diskInterfaceType = ".9.";
    private static final String diskController = ".10.";
    private static final String diskSlotId = ".11.";

    private IStorageInfo mStorageInfo = null;
    private boolean mIsCacheEnable = false;

    /**
     * Returns true when the file is missing or unreadable, or when the key is absent;
     * Boolean.parseBoolean gives false for any value other than a case-insensitive "true".
     */
    private boolean isDataFormCache() {
        String smartPath = Consts.SD5_PATH + "/config/smarthd.properties";
        boolean isCacheEnable = true;

        Properties smartCfg = new Properties();
        File f = new File(smartPath);
        try (InputStreamReader fr = new InputStreamReader(new FileInputStream(f), StandardCharsets.UTF_8)) {
            smartCfg.load(fr);
            isCacheEnable = Boolean.parseBoolean(smartCfg.getProperty("enableSNMPCache", "true"));
        } catch (IOException e) {
            e.printStackTrace();
        }

        return isCacheEnable;
    }

    private List<ItemBean> getDiskInfo(boolean isCacheEnable) {

        // Without the cache, refresh the cached drive data first
        if (!isCacheEnable) {
            SMARTHardDrive hd = new SMARTHardDrive();
            hd.writeStorageAllinOneToCache();
        }

        // Reads the storages stored under id 0; mStorageInfo must already be set by
        // dumpSNMPMessage.
        return mStorageInfo.getStoragesById(0);
    }

    @Override
    public String dumpSNMPMessage() {
        // The DAO is fetched again on every dump, before getDiskInfo uses it.
        mStorageInfo = AgentDaoUtil.getStorageDao();
        StringBuffer snmpMsg = new StringBuffer();

        mIsCacheEnable = isDataFormCache();

        List<ItemBean> beanList = getDiskInfo(mIsCacheEnable);

        for (int i = 0; i < beanList.size(); i++) {
            // Every returned item must be a StorageItemBean, or this cast throws
            // ClassCastException.
            StorageItemBean bean = (StorageItemBean) beanList.get(i);
            String name = bean.getName();
            String model = bean.getModel();

            snmpMsg.append(
                    getDataFromSystemInfo(i, diskSerialNumber, "string", bean.getSN()));
            // Falls back to the model when the name is null or empty.
            snmpMsg.append(
                    getDataFromSystemInfo(i, diskName, "string",
                            (name != null && !name.isEmpty() ? name : model)));
            snmpMsg.append(
                    getDataFromSystemInfo(i, diskVendor, "string", bean.getModelFamily()));
            snmpMsg.append(
                    getDataFromSystemInfo(i, diskState, "integer", String.valueOf(bean.getState())));
            snmpMsg.append(
                    getDataFromSystemInfo(i, diskModel, "string", model));
            snmpMsg.append(
                    dumpSize(i, diskSize, "integer", bean.getSize()));
            snmpMsg.append(
                    getDataFromSystemInfo(i, diskMediaType, "string", bean.getMediaType()));
            snmpMsg.append(
                    getDataFromSystemInfo(i, diskInterfaceType, "string", bean.getInterfaceType()));
            snmpMsg.append(
                    getDataFromSystemInfo(i, diskController, "string", bean.getController()));

            snmpMsg.append(
                    getDataFromSystemInfo(i, diskSlotId, "string", bean.getSlotId()));
        }

        // The output is sorted by OidUtil, so the order in which attributes are appended above
        // does not decide the final order.
        return OidUtil.toSortedSNMPMessage(snmpMsg.toString());
    }

    private String getDataFromSystemInfo(
            final int aIndex, final String aOID, final String aType, final String value) {
        // A null or empty value produces no line, so a drive may lack some attribute OIDs.
        if (null == value || value.isEmpty()) {
            return "";
        }

        return StringUtil.apendStrings(
                SMARTHD,
                "1",
                aOID,
                aIndex + 1,
                ",",
                aType,
                ",",
                value,
                "\n");
    }

    private String dumpSize(
            final int aIndex, final String aOID, final String aType, final String aSize) {
        if (null == aSize || aSize.isEmpty()) {
            return "";
        }

        double size = 0;

        // An unparseable size prints a stack trace, and the size line is left out.
        try {
            double sizeInMB = Double.parseDouble(aSize);
            // Divides the parsed value by 1048576, and the int cast below truncates it; "1500000"
            // gives about 1.43 and then 1, while anything under 1048576 is still emitted, as 0.
            size = sizeInMB / 1024 / 1024;
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }

        return StringUtil.apendStrings(
                SMARTHD,
                "1",
                aOID,
                aIndex + 1,
                ",",
                aType,
                ",",
                (int) size,
                "\n");
    }
}
