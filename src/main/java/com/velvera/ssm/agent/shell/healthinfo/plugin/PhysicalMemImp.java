/*
 * Builds an SNMP text dump of installed memory modules, one "OID,type,value" line per field.
 * dumpSNMPMessage first calls initLogTable, which asks a MemoryInfoProvider for the correctable
 * and uncorrectable ECC results from the BIOS log and stores them in mCECC and mUECC. It then
 * reads the memory records from the sysinfo factory and skips rows with zero capacity or bank
 * "ROM0". For each remaining module it looks up both ECC beans by a "BANK LOCATOR" key, derives an
 * OK or CRITICAL status and emits the fields under a running index. The two lookup methods depend
 * on initLogTable having run first, and setters change only the next dump.
 */
package com.velvera.ssm.agent.shell.healthinfo.plugin;

import com.velvera.ssm.agent.shell.healthinfo.IConstants;
import com.velvera.ssm.agent.shell.healthinfo.ISNMPPlugin;
import com.velvera.ssm.agent.shell.healthinfo.OidUtil;
import com.velvera.ssm.common.bioslog.BiosLogCondition;
import com.velvera.ssm.dao.memory.internal.MemECCBean;
import com.velvera.ssm.dao.memory.internal.MemoryHealthPropertiesHandler;
import com.velvera.ssm.dao.memory.internal.MemoryInfoProvider;
import com.velvera.ssm.plugin.ExitCodeEnum;
import com.velvera.ssm.sysinfo.cli.SysInfoNameEnum;
import com.velvera.ssm.sysinfo.core.ISysInfoFactory;
import com.velvera.ssm.sysinfo.core.OSPlatform;
import com.velvera.ssm.sysinfo.core.SysInfoException;

import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class PhysicalMemImp implements ISNMPPlugin, IConstants {
    /**
     * Every emitted OID is this prefix, then "1", then a column suffix, then "." and the module
     * index; for example, the capacity of the second module is "100.1.3.1.11.2".
     */
    protected static final String PHYMEM_OID = "100.1.3.";

    /**
     * Column suffixes already carry their leading dot; no suffix is defined for .6, .18 or .19, so
     * those columns are never emitted.
     */
    private static final String memoryTag = ".1";
    private static final String memoryDescription = ".2";
    private static final String memoryDeviceStatus = ".3";
    private static final String memoryBankLabel = ".4";
    private static final String memoryDeviceLocator = ".5";
    private static final String memoryModel = ".7";
    private static final String memoryManufacturerName = ".8";
    private static final String memoryPartNumberName = ".9";
    private static final String memorySerialNumberName = ".10";
    private static final String memoryCapacity = ".11";
    private static final String memoryDataWidth = ".12";
    private static final String memoryTotalWidth = ".13";
    private static final String memorySpeed = ".14";
    private static final String memoryErrorCount = ".15";
    private static final String memorySingleBitErrorCount = ".16";
    private static final String memoryMultiBitErrorCount = ".17";
    private static final String memoryManufacturerDate = ".20";

    /**
     * Read only by initLogTable, so a new path set through setBiosLogPath applies from the next
     * dump.
     */
    private String mBiosLogPath = DEFAULT_BIOS_LOG_PATH;
    private MemoryInfoProvider mMemInfoProvider;
    /**
     * Both lists are rebuilt on every dump by initLogTable and stay null until the first dump, so
     * the bean lookups must not run before it.
     */
    private List<MemECCBean> mCECC;
    private List<MemECCBean> mUECC;

    /**
     * Supplies the correctable and uncorrectable condition settings that initLogTable wraps in
     * BiosLogCondition objects.
     */
    private MemoryHealthPropertiesHandler mPropHandler = new MemoryHealthPropertiesHandler();
    
    /**
     * The same factory feeds both the memory records and the MemoryInfoProvider, so setSysinfo
     * changes both sources.
     */
    private ISysInfoFactory mSysinfo = OSPlatform.getDefaultSysInfoFactory();

    /**
     * Runs a single dump and discards the returned text.
     */
    public static void main(String[] args) {
        PhysicalMemImp main = new PhysicalMemImp();
        main.dumpSNMPMessage();
    }

    @Override
    public String dumpSNMPMessage() {
        // Must come first, because the bean lookups inside the loop search the lists this call
        // fills.
        initLogTable();
        StringBuffer snmpMsg = new StringBuffer();
        String headOID = PHYMEM_OID;
        String[][] pms = null;
        double capacity = 0;
        // Capacity is converted from bytes to MiB; for example, 8589934592 / 1048576 = 8192.0.
        long mb = 1024 * 1024;
        String key = "";
        try {
            // Each record is a String array, and only its odd positions are read: 1 tag, 3
            // description, 5 bank label, 7 locator, 17 capacity in bytes, and so on.
            pms = mSysinfo.getRecords(SysInfoNameEnum.memory);
            // The index advances only for emitted modules, so skipped rows leave no gaps in the
            // numbering.
            int i = 1;
            for (String[] pm : pms) {
                // An empty capacity leaves the variable unchanged, and a non-numeric one throws
                // NumberFormatException, which the SysInfoException handler does not catch.
                if (!pm[17].equals("")) {
                    capacity = Long.parseLong(pm[17]) / (double) mb;
                }
                // Rows with zero capacity and the bank "ROM0", in any case, are left out of the
                // dump.
                if ((0 != capacity) && !"ROM0".equalsIgnoreCase(pm[5])) {
                    // The key must equal MemECCBean.getKey exactly, because the lookups use
                    // case-sensitive equals; for example, "Bank 0" and "ChannelA-DIMM0" give "BANK
                    // 0 CHANNELA-DIMM0". Locale.ENGLISH keeps upper-casing independent of the
                    // default locale.
                    key = pm[5].toUpperCase(Locale.ENGLISH) + " " + pm[7].toUpperCase(Locale.ENGLISH);
                    int sCnt = 0, mCnt = 0;
                    int sStatus = 0, mStatus = 0;

                    // When no bean matches, the counts and states stay 0, so a module without log
                    // entries reports OK with zero errors.
                    MemECCBean ceccBean = getMemCECCBean(key);
                    if (ceccBean != null) {
                        sCnt = ceccBean.getFailCount();
                        sStatus = ceccBean.getState();
                    }

                    MemECCBean ueccBean = getMemUECCBean(key);
                    if (ueccBean != null) {
                        mCnt = ueccBean.getFailCount();
                        mStatus = ueccBean.getState();
                    }

                    // Any non-zero sum of the two states gives CRITICAL; for example, sStatus 0
                    // and mStatus 1 sum to 1, which is CRITICAL.
                    ExitCodeEnum state = (sStatus + mStatus) == 0 ? ExitCodeEnum.OK : ExitCodeEnum.CRITICAL;

                    if (!pm[1].equals("")) {
                        snmpMsg.append(headOID).append("1").append(memoryTag).append(".").append(i).append(",string,").append(pm[1])
                                .append("\n");
                    }
                    if (!pm[3].equals("")) {
                        snmpMsg.append(headOID).append("1").append(memoryDescription).append(".").append(i).append(",string,")
                                .append(pm[3]).append("\n");
                    }
                    // Status is emitted for every module, whether or not its record fields are
                    // empty.
                    snmpMsg.append(headOID).append("1").append(memoryDeviceStatus).append(".").append(i).append(",integer,")
                            .append(state.getValue()).append("\n");
                    if (!pm[5].equals("")) {
                        snmpMsg.append(headOID).append("1").append(memoryBankLabel).append(".").append(i).append(",string,")
                                .append(pm[5]).append("\n");
                    }
                    if (!pm[7].equals("")) {
                        snmpMsg.append(headOID).append("1").append(memoryDeviceLocator).append(".").append(i).append(",string,")
                                .append(pm[7]).append("\n");
                    }
                    if (!pm[11].equals("")) {
                        snmpMsg.append(headOID).append("1").append(memoryModel).append(".").append(i).append(",string,")
                                .append(pm[11]).append("\n");
                    }
                    if (!pm[13].equals("")) {
                        snmpMsg.append(headOID).append("1").append(memoryManufacturerName).append(".").append(i).append(",string,")
                                .append(pm[13]).append("\n");
                    }
                    if (!pm[27].equals("")) {
                        snmpMsg.append(headOID).append("1").append(memorySpeed).append(".").append(i).append(",string,").append(pm[27])
                                .append("\n");
                    }
                    if (!pm[15].equals("")) {
                        snmpMsg.append(headOID).append("1").append(memoryPartNumberName).append(".").append(i).append(",string,")
                                .append(pm[15]).append("\n");
                    }
                    if (!pm[23].equals("")) {
                        snmpMsg.append(headOID).append("1").append(memorySerialNumberName).append(".").append(i).append(",string,")
                                .append(pm[23]).append("\n");
                    }
                    if (!pm[17].equals("")) {
                        // The cast truncates fractional MiB; for example, 1536.7 is emitted as
                        // 1536.
                        snmpMsg.append(headOID).append("1").append(memoryCapacity).append(".").append(i).append(",integer,")
                                .append((int) capacity).append("\n");
                    }
                    if (!pm[19].equals("")) {
                        // The width is sent as a string with " Bits" appended; for example, "64"
                        // becomes "64 Bits".
                        snmpMsg.append(headOID).append("1").append(memoryDataWidth).append(".").append(i).append(",string,")
                                .append(pm[19]).append(" Bits\n");
                    }
                    if (!pm[25].equals("")) {
                        snmpMsg.append(headOID).append("1").append(memoryManufacturerDate).append(".").append(i).append(",string,")
                                .append(pm[25]).append("\n");
                    }
                    if (!pm[21].equals("")) {
                        snmpMsg.append(headOID).append("1").append(memoryTotalWidth).append(".").append(i).append(",string,")
                                .append(pm[21]).append(" Bits\n");
                    }

                    // The three error counters are always emitted, and the total is the sum of the
                    // two counts; for example, 3 single-bit and 1 multi-bit errors give 4.
                    snmpMsg.append(headOID).append("1").append(memoryErrorCount).append(".").append(i).append(",integer,")
                            .append(mCnt + sCnt).append("\n");
                    snmpMsg.append(headOID).append("1").append(memorySingleBitErrorCount).append(".").append(i).append(",integer,")
                            .append(sCnt).append("\n");
                    snmpMsg.append(headOID).append("1").append(memoryMultiBitErrorCount).append(".").append(i).append(",integer,")
                            .append(mCnt).append("\n");
                    // Capacity is reset only after a module has been emitted.
                    i++;
                    capacity = 0;
                }
            }
        } catch (SysInfoException e) {
            // When getRecords fails, nothing has been appended yet, so an empty message goes on to
            // be sorted.
            e.printStackTrace();
        }
        // Lines were appended in field order, not OID order, so OidUtil.toSortedSNMPMessage sorts
        // them.
        return OidUtil.toSortedSNMPMessage(snmpMsg.toString());
    }
    
    public ISysInfoFactory getSysinfo() {
        return mSysinfo;
    }

    void setSysinfo(ISysInfoFactory aSysinfo) {
        mSysinfo = aSysinfo;
    }

    /**
     * Creates a fresh provider on each dump, so the current mSysinfo and mBiosLogPath are always
     * the ones used.
     */
    private void initLogTable() {
        mMemInfoProvider = new MemoryInfoProvider(mSysinfo);
        mMemInfoProvider.setBiosLogPath(mBiosLogPath);

        // "m": correctable ECC condition, "M": uncorrectable ECC condition
        Map<String, BiosLogCondition> map = new HashMap<String, BiosLogCondition>();
        // Both check calls below receive this same map.
        map.put("m", new BiosLogCondition(mPropHandler.getCECCCondition()));
        map.put("M", new BiosLogCondition(mPropHandler.getUECCCondition()));

        mCECC = mMemInfoProvider.getMemCECCCheckResult(map);
        mUECC = mMemInfoProvider.getMemUECCCheckResult(map);
    }

    /**
     * Linear search that returns the first bean whose key matches, or null when none does.
     */
    private MemECCBean getMemCECCBean(String aKeyName) {
        for (MemECCBean ecc : mCECC) {
            if (ecc.getKey().equals(aKeyName)) {
                return ecc;
            }
        }
        return null;
    }

    /**
     * Same search over the uncorrectable list.
     */
    private MemECCBean getMemUECCBean(String aKeyName) {
        for (MemECCBean ecc : mUECC) {
            if (ecc.getKey().equals(aKeyName)) {
                return ecc;
            }
        }
        return null;
    }

    public String getBiosLogPath() {
        return mBiosLogPath;
    }

    void setBiosLogPath(String aBiosLogPath) {
        this.mBiosLogPath = aBiosLogPath;
    }
    
    public void setPropHandler(MemoryHealthPropertiesHandler aPropHandler) {
        this.mPropHandler = aPropHandler;
    }
}
