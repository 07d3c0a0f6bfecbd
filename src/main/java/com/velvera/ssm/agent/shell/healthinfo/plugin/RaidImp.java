/*
 * Builds the RAID part of an SNMP health dump as text lines of the form "OID,type,value", one per
 * cell, in four tables: adapters, battery backup units, virtual drives and physical drives.
 * dumpSNMPMessage looks up the DAO, runs the four table passes in a fixed order, and then appends
 * one overall status and message row per adapter. Those overall rows are derived from per-adapter
 * state that the passes build up through setOverallStatus and setOverallMsg. The adapter pass also
 * records whether each adapter's BBU is monitored, and the later BBU pass reads that record. The
 * combined text is sorted by OidUtil before it is returned.
 */
package com.velvera.ssm.agent.shell.healthinfo.plugin;

import com.velvera.ssm.agent.shell.healthinfo.ISNMPPlugin;
import com.velvera.ssm.agent.shell.healthinfo.OidUtil;
import com.velvera.ssm.common.SSMBeanUtils;
import com.velvera.ssm.common.StringUtil;
import com.velvera.ssm.dao.raid.internal.RaidControlDaoImp;
import com.velvera.ssm.dao.raid.vo.AdapterBean;
import com.velvera.ssm.dao.raid.vo.PhysicalDeviceBean;
import com.velvera.ssm.dao.raid.vo.VirtualDriveBean;
import com.velvera.ssm.dao.util.ServiceLocator;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class RaidImp implements ISNMPPlugin {

    private static Logger logger = LoggerFactory.getLogger(RaidImp.class);
    /**
     * Assigned at the start of each dumpSNMPMessage call; the private table passes dereference it,
     * so they only work after that assignment.
     */
    private RaidControlDaoImp mRaidControlDao;
    /**
     * Written as the value of the group column (".2.") in every adapter, BBU, virtual drive and
     * physical drive row.
     */
    private String adapterGroup = "LSI-MegaRAID";

    /**
     * Every adapter OID is this table plus Adapter_Entry, then a column suffix and the 1-based row
     * number; adapterId of the first adapter becomes "100.1.9.1.3.1".
     */
    protected static final String Adapter_Table = "100.1.9";
    private static final String Adapter_Entry = ".1";

    private static final String Adapter_Index = ".1.";
    private static final String Adapter_Group = ".2.";

    private static final String Adapter_Id = ".3.";
    private static final String Adapter_ProductName = ".4.";
    private static final String Adapter_SerialNumber = ".5.";
    private static final String Adapter_FWPackageBuild = ".6.";
    private static final String Adapter_FWVersion = ".7.";
    private static final String Adapter_BIOSVersion = ".8.";
    private static final String Adapter_VendorId = ".9.";
    private static final String Adapter_DeviceId = ".10.";
    private static final String Adapter_SubVendorId = ".11.";
    private static final String Adapter_SubDeviceId = ".12.";
    private static final String Adapter_IsBBUAbsent = ".13.";
    private static final String Adapter_IsBBUAbsentIgnored = ".14.";
    private static final String Adapter_AllinoneStatus = ".15.";
    private static final String Adapter_AllinoneMsg = ".16.";

    /**
     * Maps bean property names, read reflectively through SSMBeanUtils, to adapter column
     * suffixes; insertion order fixes the order the rows are emitted in before sorting.
     */
    private static final LinkedHashMap<String, String> mapAdapter = new LinkedHashMap<String, String>();

    static {
        mapAdapter.put("adapterId", Adapter_Id);
        mapAdapter.put("productName", Adapter_ProductName);
        mapAdapter.put("serialNo", Adapter_SerialNumber);
        mapAdapter.put("fwPackageBuild", Adapter_FWPackageBuild);
        mapAdapter.put("fwVersion", Adapter_FWVersion);
        mapAdapter.put("biosVersion", Adapter_BIOSVersion);
        mapAdapter.put("vendorId", Adapter_VendorId);
        mapAdapter.put("deviceId", Adapter_DeviceId);
        mapAdapter.put("subVendorId", Adapter_SubVendorId);
        mapAdapter.put("subDeviceId", Adapter_SubDeviceId);
    }

    /**
     * The BBU table only emits index, group, adapter id, status and the all-in-one status and
     * message columns.
     */
    protected static final String BBU_Table = "100.1.10";
    private static final String BBU_Entry = ".1";

    private static final String BBU_Index = ".1.";
    private static final String BBU_AdapterGroup = ".2.";

    private static final String BBU_AdapterId = ".3.";
    private static final String BBU_Status = ".8.";
    private static final String BBU_AllinoneStatus = ".9.";
    private static final String BBU_AllinoneMsg = ".10.";

    protected static final String VD_Table = "100.1.11";
    private static final String VD_Entry = ".1";

    private static final String VD_Index = ".1.";
    private static final String VD_AdapterGroup = ".2.";

    private static final String VD_AdapterId = ".3.";
    private static final String VD_DiskGroupId = ".4.";
    private static final String VD_Id = ".5.";
    private static final String VD_TargetId = ".6.";
    private static final String VD_Name = ".7.";
    private static final String VD_RaidLevel = ".8.";
    private static final String VD_Size = ".9.";
    private static final String VD_MirrorDataSize = ".10.";
    private static final String VD_StripSize = ".11.";
    private static final String VD_NumDrives = ".12.";
    private static final String VD_SpanDepth = ".13.";
    private static final String VD_DefaultCachePolicy = ".14.";
    private static final String VD_CurrentCachePolicy = ".15.";
    private static final String VD_DefaultAccessPolicy = ".16.";
    private static final String VD_CurrentAccessPolicy = ".17.";
    private static final String VD_DiskCachePolicy = ".18.";
    private static final String VD_EncryptionType = ".19.";
    private static final String VD_DefaultPSPolicy = ".20.";
    private static final String VD_CurrentPSPolicy = ".21.";
    private static final String VD_CanSpinUpIn1Min = ".22.";
    private static final String VD_SupportT10Power = ".23.";
    private static final String VD_SupportsMaxPS = ".24.";
    private static final String VD_BadBlocksExist = ".25.";
    private static final String VD_Cached = ".26.";
    private static final String VD_State = ".27.";
    private static final String VD_AllinoneStatus = ".28.";
    private static final String VD_AllinoneMsg = ".29.";

    /**
     * Property-to-column map for virtual drives; a property whose value is null produces no row.
     */
    private static final LinkedHashMap<String, String> mapVD = new LinkedHashMap<String, String>();

    static {
        mapVD.put("adapterId", VD_AdapterId);
        mapVD.put("diskGroupId", VD_DiskGroupId);
        mapVD.put("vdId", VD_Id);
        mapVD.put("targetId", VD_TargetId);
        mapVD.put("vdName", VD_Name);
        mapVD.put("raidLevel", VD_RaidLevel);
        mapVD.put("vdSize", VD_Size);
        mapVD.put("mirrorData", VD_MirrorDataSize);
        mapVD.put("stripSize", VD_StripSize);
        mapVD.put("numberOfDrives", VD_NumDrives);
        mapVD.put("spanDepth", VD_SpanDepth);
        mapVD.put("defaultCachePolicy", VD_DefaultCachePolicy);
        mapVD.put("currentCachePolicy", VD_CurrentCachePolicy);
        mapVD.put("defaultAccessPolicy", VD_DefaultAccessPolicy);
        mapVD.put("currentAccessPolicy", VD_CurrentAccessPolicy);
        mapVD.put("diskCachePolicy", VD_DiskCachePolicy);
        mapVD.put("encryptionType", VD_EncryptionType);
        mapVD.put("defaultPowerSavingsPolicy", VD_DefaultPSPolicy);
        mapVD.put("currentPowerSavingsPolicy", VD_CurrentPSPolicy);
        mapVD.put("canSpinUp", VD_CanSpinUpIn1Min);
        mapVD.put("ldT10Power", VD_SupportT10Power);
        mapVD.put("ldSupportsMaxPower", VD_SupportsMaxPS);
        mapVD.put("badBlocksExist", VD_BadBlocksExist);
        mapVD.put("isVdCached", VD_Cached);
        mapVD.put("state", VD_State);
    }

    /**
     * Physical drive rows reuse the adapter ".1." and ".2." suffixes for index and group, and
     * mapPD gives the literal ".3." and ".4." columns for adapter and disk group.
     */
    protected static final String PD_Table = "100.1.12";
    private static final String PD_Entry = ".1";

    private static final String PD_SlotNumber = ".5.";
    private static final String PD_FirmwareState = ".6.";
    private static final String PD_MediaErrorCount = ".7.";
    private static final String PD_OtherErrorCount = ".8.";
    private static final String PD_PredFailCount = ".9.";
    private static final String PD_LastPredFailEventSeqNo = ".10.";
    private static final String PD_RawSize = ".11.";
    private static final String PD_DeviceFwLevel = ".12.";
    private static final String PD_InquiryData = ".13.";
    private static final String PD_DeviceSpeed = ".14.";
    private static final String PD_LinkSpeed = ".15.";
    private static final String PD_MediaType = ".16.";
    private static final String PD_WriteCache = ".17.";
    private static final String PD_NCQSetting = ".18.";
    private static final String PD_Port0Linkspeed = ".19.";
    private static final String PD_Port0Status = ".20.";
    private static final String PD_Port1Linkspeed = ".21.";
    private static final String PD_Port1Status = ".22.";
    private static final String PD_EnclosureDeviceID = ".23.";
    private static final String PD_OpProgress = ".24.";
    private static final String PD_Span = ".25.";
    private static final String PD_AllinoneStatus = ".26.";
    private static final String PD_AllinoneMsg = ".27.";
    private static final String PD_Model = ".28.";
    private static final String PD_SerialNumber = ".29.";
    private static final String PD_FirmwareRevision = ".30.";

    /**
     * Keyed by adapter id; holds the "YES"/"NO" text written by setBBUMonitord. Unlike the two
     * maps below, dumpSNMPMessage does not clear it.
     */
    private Map<Integer, String> adapterIsBBUAbsentIgnored = new HashMap<Integer, String>();
    /**
     * Worst status seen per adapter during the current dump; cleared at the start of each dump.
     */
    private Map<Integer, Integer> adapterOverallStatus = new HashMap<Integer, Integer>();
    /**
     * Comma-joined problem messages per adapter during the current dump; cleared at the start of
     * each dump.
     */
    private Map<Integer, StringBuffer> adapterOverallMsg = new HashMap<Integer, StringBuffer>();

    private static final LinkedHashMap<String, String> mapPD = new LinkedHashMap<String, String>();

    static {
        mapPD.put("adapterId", ".3.");
        mapPD.put("diskGroupId", ".4.");
        mapPD.put("slotNumber", PD_SlotNumber);
        mapPD.put("firmwareState", PD_FirmwareState);
        mapPD.put("mediaErrorCount", PD_MediaErrorCount);
        mapPD.put("otherErrorCount", PD_OtherErrorCount);
        mapPD.put("predictiveFailureCount", PD_PredFailCount);
        mapPD.put("lpfeSeqNumber", PD_LastPredFailEventSeqNo);
        mapPD.put("rawSize", PD_RawSize);
        mapPD.put("deviceFirmwareLevel", PD_DeviceFwLevel);
        mapPD.put("inquiryData", PD_InquiryData);
        mapPD.put("deviceSpeed", PD_DeviceSpeed);
        mapPD.put("linkSpeed", PD_LinkSpeed);
        mapPD.put("mediaType", PD_MediaType);
        mapPD.put("drivesWriteCache", PD_WriteCache);
        mapPD.put("drivesNcqSetting", PD_NCQSetting);
        mapPD.put("port0sLinkspeed", PD_Port0Linkspeed);
        mapPD.put("port0Status", PD_Port0Status);
        mapPD.put("port1sLinkspeed", PD_Port1Linkspeed);
        mapPD.put("port1Status", PD_Port1Status);
        mapPD.put("enclosureDeviceId", PD_EnclosureDeviceID);
        mapPD.put("operationProgress", PD_OpProgress);
        mapPD.put("span", PD_Span);
        mapPD.put("model", PD_Model);
        mapPD.put("serialNumber", PD_SerialNumber);
        mapPD.put("firmwareRevision", PD_FirmwareRevision);
    }

    /**
     * Lazily stores 0 for an unseen adapter, so reading the status also creates the map entry.
     */
    public int getOverallStatus(int aAdapterId) {
        if (null == adapterOverallStatus.get(aAdapterId)) {
            adapterOverallStatus.put(aAdapterId, 0);
        }
        return adapterOverallStatus.get(aAdapterId).intValue();
    }

    /**
     * Keeps only the maximum status, so a later 0 never hides an earlier problem; statuses 1 then
     * 2 then 0 leave 2.
     */
    public void setOverallStatus(int aAdapterId, int overallStatus) {
        int orgStatus = getOverallStatus(aAdapterId);
        if (overallStatus > orgStatus) {
            adapterOverallStatus.put(aAdapterId, overallStatus);
        }
    }

    /**
     * Each stored message begins with a comma, so substring(1) drops the leading one: ",A,B"
     * becomes "A,B". The result is "" when no message was recorded.
     */
    public String getOverallMsg(int aAdapterId) {
        String msg = "";
        if (adapterOverallMsg.get(aAdapterId) != null) {
            msg = adapterOverallMsg.get(aAdapterId).toString().substring(1);
        }
        return msg;
    }

    /**
     * Appends ",msg" to the adapter's buffer, creating the buffer on the first call.
     */
    public void setOverallMsg(int aAdapterId, String overallMsg) {
        StringBuffer msg = adapterOverallMsg.get(aAdapterId);
        if (null == msg) {
            msg = new StringBuffer();
        }
        adapterOverallMsg.put(aAdapterId, msg.append("," + overallMsg));
    }

    public RaidImp() {

    }

    /**
     * Returns the stored BBU-absent-ignored text, or "YES" when this adapter has not been recorded
     * yet.
     */
    private String isBBUMonitord(int aAdapterId) {
        if (null == adapterIsBBUAbsentIgnored.get(aAdapterId)) {
            return "YES";
        } else {
            return adapterIsBBUAbsentIgnored.get(aAdapterId);
        }
    }

    // stores whether an absent BBU is ignored, i.e. the inverse of "monitored"
    private void setBBUMonitord(int aAdapterId, boolean isMonitored) {
        adapterIsBBUAbsentIgnored.put(aAdapterId, (false == isMonitored) ? "YES" : "NO");
    }

    /**
     * Emits one block of rows per adapter, numbered 1, 2, ... in DAO order.
     */
    private String getAdapterNMPInfo() {

        String Adapter_Prefix = Adapter_Table + Adapter_Entry;
        StringBuffer sbController = new StringBuffer();
        List<AdapterBean> adapters = mRaidControlDao.getAdapters(1);
        int i = 1;
        for (AdapterBean adapterBean : adapters) {

            sbController.append(Adapter_Prefix).append(Adapter_Index + i + ",").append("integer").append(",").append(i)
                    .append("\n");
            sbController.append(Adapter_Prefix).append(Adapter_Group + i + ",").append("string").append(",")
                    .append(adapterGroup).append("\n");

            for (Map.Entry<String, String> entry : mapAdapter.entrySet()) {
                // Null properties are skipped, and non-null values are passed through
                // converCurrentFormat for truncating or trimming.
                if (SSMBeanUtils.getPropertyString(adapterBean, new String[] { entry.getKey() }) != null) {
                    sbController
                            .append(Adapter_Prefix).append(entry.getValue() + i + ",").append("string").append(",")
                            .append(converCurrentFormat(
                                    SSMBeanUtils.getPropertyString(adapterBean, new String[] { entry.getKey() })))
                            .append("\n");
                }
            }
            // Must run before isBBUMonitord is read below and before getBBUNMPInfo, which uses
            // this record to decide whether BBU status counts toward the overall status.
            setBBUMonitord(adapterBean.getAdapterId(), adapterBean.isBBUMonitored());
            // The raw BBU text from the bean is emitted as is; getBBUNMPInfo checks this same text
            // for "absent".
            sbController.append(Adapter_Prefix).append(Adapter_IsBBUAbsent + i + ",").append("string").append(",")
                    .append(adapterBean.getBbu()).append("\n");
            sbController.append(Adapter_Prefix).append(Adapter_IsBBUAbsentIgnored + i + ",").append("string").append(",")
                    .append(isBBUMonitord(adapterBean.getAdapterId())).append("\n");
            i++;
        }
        return sbController.toString();
    }

    /**
     * Row numbers follow adapter order, and i advances even for skipped adapters, so rows can have
     * gaps: if adapter 2 is absent, rows 1 and 3 are written.
     */
    private String getBBUNMPInfo() {

        StringBuffer sbBBU = new StringBuffer();
        String BBU_Prefix = BBU_Table + BBU_Entry;
        List<AdapterBean> adapters = mRaidControlDao.getAdapters(1);
        int i = 1;
        for (AdapterBean adapterBean : adapters) {
            String allMsg;
            // Locale.ENGLISH keeps the lowercase conversion independent of the platform locale;
            // the match is a case-insensitive substring test for "absent".
            if (!adapterBean.getBbu().toLowerCase(Locale.ENGLISH).contains("absent")) {
                sbBBU.append(BBU_Prefix).append(BBU_Index + i + ",").append("integer").append(",").append(i)
                        .append("\n");
                sbBBU.append(BBU_Prefix).append(BBU_AdapterGroup + i + ",").append("string").append(",")
                        .append(adapterGroup).append("\n");
                sbBBU.append(BBU_Prefix).append(BBU_AdapterId + i + ",").append("string").append(",")
                        .append(adapterBean.getAdapterId()).append("\n");
                // Only status 0 reads "Passed"; the all-in-one status column below carries the raw
                // integer.
                String value = adapterBean.getBbuStatus() == 0 ? "Passed" : "Failed";
                sbBBU.append(BBU_Prefix).append(BBU_Status + i + ",").append("string").append(",").append(value)
                        .append("\n");

                allMsg = (adapterBean.getBbuStatus() != 0) ? "BBU needs attention" : "BBU is OK";
                allMsg = converCurrentFormat(allMsg);
                sbBBU.append(BBU_Prefix).append(BBU_AllinoneStatus + i + ",").append("integer").append(",")
                        .append(adapterBean.getBbuStatus()).append("\n");
                sbBBU.append(BBU_Prefix).append(BBU_AllinoneMsg + i + ",").append("string").append(",").append(allMsg)
                        .append("\n");
            } else {
                allMsg = "BBU is Absent";
            }

            // Only when the recorded value is "NO" (the adapter reported the BBU as monitored)
            // does BBU status feed the overall status and message; this applies even when the BBU
            // was reported absent, in which case the message is "BBU is Absent".
            if (isBBUMonitord(adapterBean.getAdapterId()).equals("NO")) {
                setOverallStatus(adapterBean.getAdapterId(), adapterBean.getBbuStatus());
            }
            if (adapterBean.getBbuStatus() != 0) {
                if (isBBUMonitord(adapterBean.getAdapterId()).equals("NO")) {
                    setOverallMsg(adapterBean.getAdapterId(), allMsg);
                }
            }

            i++;
        }

        return sbBBU.toString();
    }

    /**
     * Virtual drive rows are numbered consecutively across all adapters, for example two drives on
     * adapter 0 and one on adapter 1 give rows 1, 2 and 3.
     */
    private String getVDSNMPInfo() {
        StringBuffer sbVD = new StringBuffer();
        String VD_Prefix = VD_Table + VD_Entry;
        String allinoneMsg = "";
        List<AdapterBean> adapters = mRaidControlDao.getAdapters(1);
        int i = 1;
        for (AdapterBean adapterBean : adapters) {
            List<VirtualDriveBean> vds = mRaidControlDao.getVirtualDrives(1,
                    adapterBean.getAdapterId());

            for (VirtualDriveBean virtualDriveBean : vds) {

                sbVD.append(VD_Prefix).append(VD_Index + i + ",").append("integer").append(",").append(i).append("\n");
                sbVD.append(VD_Prefix).append(VD_AdapterGroup + i + ",").append("string").append(",")
                        .append(adapterGroup).append("\n");

                for (Map.Entry<String, String> entry : mapVD.entrySet()) {
                    if (SSMBeanUtils.getPropertyString(virtualDriveBean, new String[] { entry.getKey() }) != null) {
                        sbVD.append(VD_Prefix).append(entry.getValue() + i + ",").append("string").append(",")
                                .append(converCurrentFormat(SSMBeanUtils.getPropertyString(virtualDriveBean,
                                        new String[] { entry.getKey() })))
                                .append("\n");
                    }
                }
                sbVD.append(VD_Prefix).append(VD_AllinoneStatus + i + ",").append("integer").append(",")
                        .append(virtualDriveBean.getStatus()).append("\n");

                // The label joins the drive id, RAID level and size, such as "Virtual Drive " + id
                // + "(" + level + ", " + size + ")".
                String vdName = StringUtil.apendStrings("Virtual Drive ", virtualDriveBean.getVdId());
                String sensorFullName = StringUtil.apendStrings(vdName, "(", virtualDriveBean.getRaidLevel(), ", ",
                        virtualDriveBean.getVdSize(), ")");

                // A non-zero status reports the drive's state text; status 0 reports "is OK".
                if (virtualDriveBean.getStatus() != 0) {
                    allinoneMsg = StringUtil.apendStrings(sensorFullName, " is ", virtualDriveBean.getState());
                } else {
                    allinoneMsg = StringUtil.apendStrings(sensorFullName) + " is OK";
                }
                sbVD.append(VD_Prefix).append(VD_AllinoneMsg + i + ",").append("string").append(",").append(allinoneMsg)
                        .append("\n");

                // Each drive's status and, when non-zero, its message are folded into the owning
                // adapter's overall values.
                setOverallStatus(adapterBean.getAdapterId(), virtualDriveBean.getStatus());
                if (virtualDriveBean.getStatus() != 0) {
                    setOverallMsg(adapterBean.getAdapterId(), allinoneMsg);
                }

                i++;
            }
        }
        return sbVD.toString();
    }

    /**
     * Works like getVDSNMPInfo: rows run across all adapters, and each drive's status feeds its
     * adapter's overall status and message.
     */
    private String getPDSNMPInfo() {
        StringBuffer sbPD = new StringBuffer();
        String PD_Prefix = PD_Table + PD_Entry;
        String allinoneMsg = "OK";
        List<AdapterBean> adapters = mRaidControlDao.getAdapters(1);
        int i = 1;
        for (AdapterBean adapterBean : adapters) {
            List<PhysicalDeviceBean> pds = mRaidControlDao.getAllPhyDevices(1,
                    adapterBean.getAdapterId());
            for (PhysicalDeviceBean pd : pds) {
                sbPD.append(PD_Prefix).append(Adapter_Index + i + ",").append("integer").append(",").append(i)
                        .append("\n");
                sbPD.append(PD_Prefix).append(Adapter_Group + i + ",").append("string").append(",").append(adapterGroup)
                        .append("\n");

                for (Map.Entry<String, String> entry : mapPD.entrySet()) {
                    if (SSMBeanUtils.getPropertyString(pd, new String[] { entry.getKey() }) != null) {
                        sbPD.append(PD_Prefix).append(entry.getValue() + i + ",").append("string").append(",")
                                .append(converCurrentFormat(
                                        SSMBeanUtils.getPropertyString(pd, new String[] { entry.getKey() })))
                                .append("\n");
                    }
                }
                sbPD.append(PD_Prefix).append(PD_AllinoneStatus + i + ",").append("integer").append(",")
                        .append(pd.getStatus()).append("\n");

                // The label is slot number and raw size, such as "Slot " + slot + "(" + size +
                // ")"; the initial "OK" value of allinoneMsg is always replaced before use.
                String sensorFullName = StringUtil.apendStrings("Slot ", pd.getSlotNumber(), "(", pd.getRawSize(), ")");
                if (pd.getStatus() != 0) {
                    allinoneMsg = converCurrentFormat(StringUtil.apendStrings(sensorFullName, " needs attention"));
                } else {
                    allinoneMsg = converCurrentFormat(StringUtil.apendStrings(sensorFullName, " is OK"));
                }
                sbPD.append(PD_Prefix).append(PD_AllinoneMsg + i + ",").append("string").append(",").append(allinoneMsg)
                        .append("\n");

                setOverallStatus(adapterBean.getAdapterId(), pd.getStatus());

                if (pd.getStatus() != 0) {
                    setOverallMsg(adapterBean.getAdapterId(), allinoneMsg);
                }
                i++;
            }
        }
        return sbPD.toString();
    }

    /**
     * Returns an empty string when no adapter exists; otherwise it returns all four tables plus
     * the per-adapter overall rows, sorted by OidUtil.
     */
    @Override
    public String dumpSNMPMessage() {

        logger.debug("Start to dump RAID SNMP Info.");
        // Resetting here keeps statuses and messages from a previous dump from leaking into this
        // one.
        adapterOverallStatus.clear();
        adapterOverallMsg.clear();
        mRaidControlDao = ((RaidControlDaoImp) ServiceLocator.getService("raidControlDao"));
        List<AdapterBean> adapters = mRaidControlDao.getAdapters(1);

        logger.debug("Check adapter Count :" + adapters.size());
        if (adapters.size() == 0) {
            return "";
        }

        StringBuffer sb = new StringBuffer();
        // This order matters: the adapter pass records BBU monitoring before the BBU pass reads
        // it, and all four passes must finish before the overall rows below are computed.
        sb.append(getAdapterNMPInfo());
        sb.append(getBBUNMPInfo());
        sb.append(getVDSNMPInfo());
        sb.append(getPDSNMPInfo());

        // set AllinoneStatus
        int i = 1;
        // Overall row i pairs with the i-th adapter of the list fetched above, counted in the same
        // order as the adapter pass.
        for (AdapterBean adapterBean : adapters) {
            sb.append(Adapter_Table + Adapter_Entry)
                    .append(Adapter_AllinoneStatus + i + ",").append("integer")
                    .append(",").append(getOverallStatus(adapterBean.getAdapterId())).append("\n");
            String msg = getOverallMsg(adapterBean.getAdapterId());
            // With no recorded problem, the message falls back to the product name, "#" + adapter
            // id, and " is Normal.".
            if (msg.length() == 0) {
                msg = StringUtil.apendStrings(adapterBean.getProductName(), " #" + adapterBean.getAdapterId(), " is Normal.");
            }
            String allinoneString = Adapter_Table + Adapter_Entry + Adapter_AllinoneMsg + i + "," + "string" + "," + msg;
            // The whole line, OID included, goes through converCurrentFormat, so a line longer
            // than 255 characters is cut to 254.
            allinoneString = converCurrentFormat(allinoneString) + "\n";
            sb.append(allinoneString);
            i++;
        }
        logger.debug(OidUtil.toSortedSNMPMessage(sb.toString()));
        logger.debug("End to dump RAID SNMP Info.");
        return OidUtil.toSortedSNMPMessage(sb.toString());
    }

    /**
     * Strings over 255 characters become their first 250 characters plus "....", 254 in total and
     * untrimmed; shorter strings are trimmed. Null is returned unchanged.
     */
    private String converCurrentFormat(String str) {
        if (null != str) {
            String result;
            if (str.length() > 255) {
                result = StringUtil.apendStrings(str.subSequence(0, 250), "....");
            } else {
                result = str.trim();
            }
            return result;
        } else {
            return str;
        }
    }
}
