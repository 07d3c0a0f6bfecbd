/*
 * Turns the data bytes of a BIOS event log record, given as hex text, into a short string naming
 * the memory slot, POST errors or CPU fault behind the record. getHandleString picks the path by
 * log type. ECC records are resolved either by SMBIOS handle or by decoded DIMM data, in both
 * cases against the system's SMBIOS Type 17 tables. POST errors are looked up in PostErrorEnum,
 * and CPU faults are left to the subclass. The DIMM data is kept in a field between calls, so a
 * result can depend on what the same instance decoded before.
 */
package com.velvera.ssm.sysinfo.element.bioslog.impl;

import com.google.gson.Gson;
import com.velvera.ssm.common.bioslog.LogErrorTypeEnum;
import com.velvera.ssm.common.bioslog.PostErrorEnum;
import com.velvera.ssm.sysinfo.element.bioslog.IDimmMapping;
import com.velvera.ssm.sysinfo.smbios.ISmBiosProvider;
import com.velvera.ssm.sysinfo.smbios.ISmBiosTable;
import com.velvera.ssm.sysinfo.smbios.platform.SystemSmBiosProvider;
import com.velvera.ssm.sysinfo.smbios.table.Type17;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * This is a abstract class for decoding a BIOS log data.
 */
public abstract class AbstractLogDataDecoder
{
    private static Logger logger = LoggerFactory.getLogger(AbstractLogDataDecoder.class);
    /**
     * FFFFFFFF marks that there is no DIMM data, and while it holds, ECC records are resolved by
     * handle. Only a 12-character input replaces it, so a shorter input reuses the value from this
     * instance's last 12-character call.
     */
    private String mDimmData = "FFFFFFFF";

    /**
     * A 12-character input is split into overlapping parts: the last 8 characters are the handle
     * data and the first 8 are the DIMM data. For example, AABBCCDD0011 gives handle data CCDD0011
     * and DIMM data AABBCCDD. Any other length is used whole as handle data. System boot and
     * unsupported types yield an empty string.
     */
    public String getHandleString(int aLogType, String aLogData, String aMBName)
    {
        StringBuilder handle = new StringBuilder();
        String handleData = aLogData.length() == 12 ? aLogData.substring(4, 12) : aLogData;
        mDimmData = aLogData.length() == 12 ? aLogData.substring(0, 8) : mDimmData;
        logger.debug("LogData = {}, handleData = {}, mDimmData = {}", aLogData, handleData, mDimmData);
        switch (LogErrorTypeEnum.valueOf(aLogType)) {
            case SINGLE_BIT_ECC:
                if (mDimmData.equals("FFFFFFFF")) {
                    handle.append(getCECCStringByHandle(handleData));
                } else {
                    handle.append(getCECCStringByDimm(mDimmData, aMBName));
                }
                break;
            case MULTI_BIT_ECC:
                if (mDimmData.equals("FFFFFFFF")) {
                    handle.append(getUECCStringByHandle(handleData));
                } else {
                    handle.append(getUECCStringByDimm(mDimmData, aMBName));
                }
                break;
            case POST_ERROR:
                handle.append(getPostErrorString(handleData));
                break;
            case CPU_FAILURE:
                handle.append(getCPUFaultString(handleData));
                break;
            case SYSTEM_BOOT:
                handle.append("");
                break;
            default:
                handle.append("");
                logger.warn("Unsupported BIOS type = {}", LogErrorTypeEnum.valueOf(aLogType).getFullName());
                logger.warn("Unsupported BIOS byte 11-8 = {}", handleData);
                break;
        }
        return handle.toString();
    }

    /**
     * Supplies the text for CPU failure records from the handle data; getHandleString appends it
     * unchanged.
     */
    protected abstract String getCPUFaultString(String aHandleData);

    protected String getCECCStringByHandle(String aHandleData)
    {
        int handleNum = -1;
        StringBuilder handle = new StringBuilder();
        Map<String, Object> map = new HashMap<>();
        Type17 type17 = null;
        // Only the low 4 hex digits name the handle, so CCDD0011 is looked up as 0011, which is
        // handle 17.
        aHandleData = aHandleData.length() == 8 ? aHandleData.substring(4, 8) : aHandleData;
        try {
            handleNum = Integer.valueOf(aHandleData, 16);
            // A handle of zero or less is not looked up and logs no warning; it falls through to
            // the NA result below.
            if (0 < handleNum) {
                type17 = getMemorySlotByHandle(handleNum);
                if (null != type17) {
                    map.put("BankLocator", type17.getBankLocator());
                    map.put("DeviceLocator", type17.getDeviceLocator());
                    // A matching slot with no size or with 0MB is still reported, but the warning
                    // notes that no DIMM is fitted there.
                    if ((null == type17.getSize()) || "0MB".equals(type17.getSize())) {
                        warnNotExistDimm(handleNum + "", type17.getDeviceLocator());
                    }
                } else {
                    // DMI Type 17 cannot be found.
                    warnNotExistDimm(handleNum + "", "NA");
                }
            }
        } catch (NumberFormatException nfe) {
            warnNotExistDimm(aHandleData + "", "NA");
        }
        // DMI Type 17 cannot be found.
        if (null == type17) {
            map.put("BankLocator", "NA");
            map.put("DeviceLocator", "NA");
        }
        Gson gson = new Gson();
        handle.append(gson.toJson(map));
        return handle.toString();
    }

    protected String getCECCStringByDimm(String aDimmData, String aMBName)
    {
        // This value is never changed here, so the warnings from this method log the handle as -1
        // and identify the DIMM only by its locator.
        int handleNum = -1;
        StringBuilder handle = new StringBuilder();
        Map<String, Object> map = new HashMap<>();
        Type17 type17 = getMemorySlotByDimm(aDimmData, aMBName);
        if (null != type17) {
            map.put("BankLocator", type17.getBankLocator());
            map.put("DeviceLocator", type17.getDeviceLocator());
            if ((null == type17.getSize()) || "0MB".equals(type17.getSize())) {
                warnNotExistDimm(handleNum + "", type17.getDeviceLocator());
            }
        } else {
            // DMI Type 17 cannot be found.
            warnNotExistDimm(handleNum + "", "NA");
            map.put("BankLocator", "NA");
            map.put("DeviceLocator", "NA");
        }
        Gson gson = new Gson();
        handle.append(gson.toJson(map));
        return handle.toString();
    }

    private void warnNotExistDimm(String aHandleNum, String aDeviceLocator)
    {
        logger.warn("DIMM handle = {} or locator = {} does not exist in system.", aHandleNum, aDeviceLocator);
    }

    /**
     * Scans the SMBIOS Type 17 tables in order and returns the first whose handle equals aHandle,
     * or null when there are no tables or no match.
     */
    private Type17 getMemorySlotByHandle(int aHandle)
    {
        ISmBiosProvider smBios = SystemSmBiosProvider.getInstance();
        List<ISmBiosTable> dmiType17 = smBios.getTablesByType(17);
        if (null == dmiType17) {
            return null;
        }
        for (int i = 0; i < dmiType17.size(); i++) {
            Type17 type17 = (Type17)dmiType17.get(i);
            if (type17.getHandle() == aHandle) {
                return type17;
            }
        }
        return null;
    }

    /**
     * Get memory slot by aDimmData to get who issues the error.
     * aDimmData is 8 characters.
     *
     * @param aDimmData
     * @param aMBName
     * @return Type17
     */
    private Type17 getMemorySlotByDimm(String aDimmData, String aMBName)
    {
        if (null == aDimmData || null == aMBName || (8 != aDimmData.length())) {
            return null;
        }
        IDimmMapping dimmMapping = null;
        // Two names are decoded: one from a decoder chosen by board-name prefix, and one from the
        // X10qbi decoder used for every board. If either decode returns null, no slot is returned.
        IDimmMapping exDimmMapping = new X10qbiDimmDecoder();
        if (aMBName.startsWith("X10QBL") || aMBName.startsWith("X10DBT")) {
            dimmMapping = new X10qblNdbtDimmDecoder();
        } else {
            dimmMapping = new X9NX10DimmDecoder();
        }
        String dimmName = dimmMapping.decodeDimmData(aDimmData);
        String exDimmName = exDimmMapping.decodeDimmData(aDimmData);
        if ((null == dimmName) || (null == exDimmName)) {
            return null;
        }
        // The name is also tried with underscores turned into hyphens, because the match below
        // only succeeds when a slot's device locator appears inside one of the three names.
        final String alterDimmName = dimmName.replace('_', '-');
        ISmBiosProvider smBios = SystemSmBiosProvider.getInstance();
        List<ISmBiosTable> dmiType17 = smBios.getTablesByType(17);
        if (null == dmiType17) {
            return null;
        }
        // Takes the first Type 17 table, in table order, whose device locator is a substring of
        // any of the three decoded names.
        Type17 type17 = dmiType17.stream().map(d -> (Type17)d)
                .peek(d -> logger.debug("dimmName = {}, alterDimmName={}, exDimmName={}, deviceLocator = {}", dimmName, alterDimmName, exDimmName, d.getDeviceLocator()))
                .filter(d -> (dimmName.contains(d.getDeviceLocator()) || alterDimmName.contains(d.getDeviceLocator()) || exDimmName.contains(d.getDeviceLocator())))
                .findFirst()
                .orElse(null);
        return type17;
    }

    /**
     * Unparsable hex leaves the value at -1 and yields {"Msg":"NA"}. Otherwise every PostErrorEnum
     * that valuesOf returns for the number is named, joined by " and ". Two matches A and B give
     * {"Msg":"A and B"}, and no match gives an empty message.
     */
    private static String getPostErrorString(String aData)
    {
        int handlerNum = -1;
        StringBuilder handler = new StringBuilder();
        Map<String, Object> map = new HashMap<>();
        try {
            handlerNum = Integer.valueOf(aData, 16);
        } catch (NumberFormatException e) {
        }
        if (-1 == handlerNum) {
            map.put("Msg", "NA");
            return new Gson().toJson(map);
        }
        PostErrorEnum[] enums = PostErrorEnum.valuesOf(handlerNum);
        int size = enums.length;
        int idx = 0;
        for (PostErrorEnum aEnum : enums) {
            if (++idx < size) {
                handler.append(aEnum.getFullName()).append(" and ");
            } else {
                handler.append(aEnum.getFullName());
            }
        }
        map.put("Msg", handler.toString());
        Gson gson = new Gson();
        return gson.toJson(map);
    }

    /**
     * Uncorrectable ECC records are resolved and formatted exactly as correctable ones unless a
     * subclass overrides these methods.
     */
    protected String getUECCStringByHandle(String aHandleData)
    {
        return getCECCStringByHandle(aHandleData);
    }

    protected String getUECCStringByDimm(String aDimmData, String aMBName)
    {
        return getCECCStringByDimm(aDimmData, aMBName);
    }
}
