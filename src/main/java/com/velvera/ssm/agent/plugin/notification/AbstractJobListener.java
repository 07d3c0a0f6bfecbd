/*
 * Turns each completed Quartz job run into change notifications for hardware health sensors. After
 * a run, jobWasExecuted reads a PollingInfo and the monitor, memory, storage and RAID data sources
 * from the scheduler context. If the subclass's isLogging allows it, jobWasExecuted walks every
 * source and compares each reading with the state recorded under the same key in the previous
 * round. Only non-OK first sightings and changed states reach the abstract write methods. States
 * gathered during a round go into the temporary maps, and they replace the previous-round maps
 * only after all sources have been walked. Subclasses also get helpers that map statuses to trap
 * type and name pairs and resolve those pairs to traps.
 */
package com.velvera.ssm.agent.plugin.notification;

import com.velvera.ssm.common.Pair;
import com.velvera.ssm.common.StringUtil;
import com.velvera.ssm.dao.health.IMonitorItem;
import com.velvera.ssm.dao.health.vo.ItemBean;
import com.velvera.ssm.dao.memory.IMemoryInfo;
import com.velvera.ssm.dao.raid.IRaidControlDao;
import com.velvera.ssm.dao.raid.vo.AdapterBean;
import com.velvera.ssm.dao.raid.vo.PhysicalDeviceBean;
import com.velvera.ssm.dao.raid.vo.VirtualDriveBean;
import com.velvera.ssm.dao.storage.IStorageInfo;
import com.velvera.ssm.plugin.ExitCodeEnum;
import com.velvera.ssm.tmhealth.monitoritem.MonitorItemOperatorEnum;
import com.velvera.ssm.tool.sendtrap.SsmTrap;
import com.velvera.ssm.tool.sendtrap.SsmTrapOidProvider;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.quartz.JobExecutionContext;
import org.quartz.JobExecutionException;
import org.quartz.JobListener;
import org.quartz.SchedulerException;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class AbstractJobListener implements JobListener {

    private static Logger logger = LoggerFactory.getLogger(AbstractJobListener.class);

    /**
     * Holds the states from the last completed round, keyed by sensor key: monitor item key, BBU
     * key, VD key or PD slot name. It is only read during a round and is replaced only when the
     * round ends.
     */
    private Map<String, ExitCodeEnum> mPrevStatusMap;
    /**
     * Holds the detail state strings of virtual drives from the last completed round, keyed by the
     * VD keys. Changes to a known virtual drive are detected against these strings, not against
     * the enum states.
     */
    private Map<String, String> mPrevVDStatusMap;

    /**
     * Collect the current round's states as they are checked. They are copied into the
     * previous-round maps and then cleared at the end of each logged round.
     */
    private Map<String, ExitCodeEnum> mTempPrevStatusMap;
    private Map<String, String> mTempPrevVDStatusMap;

    /**
     * Default Constructor
     *
     */
    public AbstractJobListener() {
        // All maps start empty, so in the first round every sensor counts as unseen and only
        // non-OK ones are reported.
        mPrevStatusMap = new LinkedHashMap<>();
        mPrevVDStatusMap = new LinkedHashMap<>();
        mTempPrevStatusMap = new LinkedHashMap<>();
        mTempPrevVDStatusMap = new LinkedHashMap<>();
    }

    /**
     * Names the scheduler-context entry that holds this listener's PollingInfo.
     */
    protected abstract String getPollingInfoKey();

    /**
     * Gates a whole round: returning false skips every check and leaves both state maps untouched.
     * It must return false when aMonitorItems is null, because logMonitorItems dereferences it
     * without a check.
     */
    protected abstract boolean isLogging(PollingInfo aPollingInfo, IMonitorItem aMonitorItems);

    /**
     * Called only when a sensor's state is new and non-OK, or when it differs from the previous
     * round.
     */
    protected abstract void writeToLog(PollingInfo aPollingInfo, ItemBean aItemBean);

    protected abstract void writeToRaidAdapterLog(PollingInfo aPollingInfo, AdapterBean aAdapterBean, String aSensorName);

    protected abstract void writeToRaidVDLog(PollingInfo aPollingInfo, VirtualDriveBean aVdBean, String aSensorName);

    protected abstract void writeToRaidPDLog(PollingInfo aPollingInfo, PhysicalDeviceBean aPdBean, String aSensorName);

    @Override
    public String getName() {
        return this.getClass().getSimpleName();
    }

    @Override
    public void jobToBeExecuted(JobExecutionContext context) {
    }

    @Override
    public void jobExecutionVetoed(JobExecutionContext context) {
    }

    @Override
    public void jobWasExecuted(JobExecutionContext aContext, JobExecutionException aJobException) {
        logger.debug("Notification - {} starts!", this.getClass().getSimpleName());

        PollingInfo pollingInfo = null;
        IMonitorItem monitorItems = null;
        IMemoryInfo memoryItems = null;
        IStorageInfo storageItems = null;
        IRaidControlDao raidControlDao = null;
        try {
            // Every lookup goes through getScheduler().getContext(). If that call throws, the
            // references not yet assigned stay null and the round still goes on to isLogging.
            pollingInfo = (PollingInfo) aContext.getScheduler().getContext().get(getPollingInfoKey());
            monitorItems = (IMonitorItem) aContext.getScheduler().getContext().get(PollingInfo.POLLING_MONITOR_ITEM);
            memoryItems = (IMemoryInfo) aContext.getScheduler().getContext().get(PollingInfo.POLLING_MEMORY_ITEM);
            storageItems = (IStorageInfo) aContext.getScheduler().getContext().get(PollingInfo.POLLING_STORAGE_ITEM);
            raidControlDao = (IRaidControlDao) aContext.getScheduler().getContext().get(PollingInfo.POLLING_RAID_ITEM);
        }
        catch (SchedulerException e) {
            logger.error("Fails to get polling info from Scheduler context", e);
        }

        if (isLogging(pollingInfo, monitorItems)) {
            logMonitorItems(pollingInfo, monitorItems);
            // A key checked twice in one round is compared against the previous round both times,
            // and the temp map keeps the later state.
            logMonitorMemoryItems(pollingInfo, memoryItems);
            logMonitorStorageItems(pollingInfo, storageItems);
            logRaidItems(pollingInfo, raidControlDao);
            // The map is copied before clearing because assigning the temp map directly would
            // alias it, and the clear below would then wipe the previous-round state. Keys not
            // checked this round drop out, so a sensor that comes back later is treated as first
            // seen.
            mPrevStatusMap = new HashMap<>(mTempPrevStatusMap);
            mPrevVDStatusMap = new HashMap<>(mTempPrevVDStatusMap);
            mTempPrevStatusMap.clear();
            mTempPrevVDStatusMap.clear();

            logger.debug("Notification - {} was executed.", this.getClass().getSimpleName());
        }
    }

    private void logMonitorItems(PollingInfo aPollingInfo, IMonitorItem aMonitorItems) {
        for (ItemBean item: aMonitorItems.getAllMonitorItems(false)) {
            // The per-item try/catch stops one failing item from ending the walk over the rest of
            // the list.
            try {
                if (item.isMonitored()) {
                    checkItemReading(aPollingInfo, item);
                }
            } catch (Throwable e) {
                logger.error("Fails to check monitor item reading", e);
            }
        }

        // Power lists are checked separately from the loop above and without the isMonitored
        // filter. A list with no switch item contributes nothing.
        List<List<ItemBean>> powerMonitorItemsList = aMonitorItems.getPowerItems();
        for (List<ItemBean> itemList : powerMonitorItemsList) {
            for (ItemBean item : itemList) {
                if (item.getSensorType() == MonitorItemOperatorEnum.SWITCH.getValue()) {
                    checkItemReading(aPollingInfo, item);
                    break; // only the first switch item of each list is checked
                }
            }
        }
    }

    private void logMonitorMemoryItems(PollingInfo aPollingInfo, IMemoryInfo aMemoryItems) {
        // A null memory source, or one not monitored as a whole, is skipped. The correctable and
        // uncorrectable lists are merged and handled alike.
        if (null != aMemoryItems && aMemoryItems.isMonitored()) {
            List<ItemBean> ceccList = aMemoryItems.getCECCMemoryHealthItems();
            List<ItemBean> ueccList = aMemoryItems.getUECCMemoryHealthItems();
            List<ItemBean> memoryList = new ArrayList<>();
            memoryList.addAll(ceccList);
            memoryList.addAll(ueccList);
            for (ItemBean item : memoryList) {
                try {
                    if (item.isMonitored()) {
                        checkItemReading(aPollingInfo, item);
                    }
                } catch (Throwable e) {
                    logger.error("Fails to check memory item reading", e);
                }
            }
        }
    }

    private void logMonitorStorageItems(PollingInfo aPollingInfo, IStorageInfo aStorageItems) {
        if (null != aStorageItems) {
            List<ItemBean> storageList = aStorageItems.getStoragesById(0);
            for (ItemBean item: storageList) {
                try {
                    if (item.isMonitored()) {
                        checkItemReading(aPollingInfo, item);
                    }
                } catch (Throwable e) {
                    logger.error("Fails to check storage item reading", e);
                }
            }
        }
    }

    private void logRaidItems(PollingInfo aPollingInfo, IRaidControlDao aRaidControlDao) {
        if (null != aRaidControlDao) {
            checkRaidInformation(aPollingInfo, aRaidControlDao);
        }
    }

    protected void checkItemReading(PollingInfo aPollingInfo, ItemBean aItemBean) {

        ExitCodeEnum currentState = ExitCodeEnum.valueOf(aItemBean.getState());
        boolean needToNotify = checkSensorStatus(currentState, aItemBean.getKey());

        if (!needToNotify) {
            return;
        }

        writeToLog(aPollingInfo, aItemBean);
    }

    /**
     * Stores the current state for the next round before deciding, so it is recorded whether or
     * not a notification follows. Example: a key read as OK, then WARNING, then WARNING reports
     * nothing, then a change, then nothing; a key first seen as CRITICAL reports at once.
     */
    private boolean checkSensorStatus(ExitCodeEnum aCurrentState, String aSensorKey) {
        mTempPrevStatusMap.put(aSensorKey, aCurrentState);
        if (!mPrevStatusMap.containsKey(aSensorKey)) {
            // if status is ok, skip write to log
            boolean isCritical = (aCurrentState != ExitCodeEnum.OK);
            if (isCritical) {
                //log mismatch
                logger.debug("item name: " + aSensorKey + " has previous state: none and current state: " + aCurrentState);
            }
            return isCritical;
        }

        ExitCodeEnum previousState = mPrevStatusMap.get(aSensorKey);
        if (aCurrentState == previousState) {
            return false;
        } else {
            // log mismatch
            logger.debug("item name: " + aSensorKey + " has previous state: " + previousState + " and current state: " + aCurrentState);

            return true;
        }
    }

    /**
     * Visits each monitored adapter in turn: its BBU when BBU monitoring is on, then its virtual
     * drives, physical devices and global devices. All are labelled with a name built by
     * apendStrings from 'RAID Adapter ', the adapter id and the product name in parentheses.
     */
    protected void checkRaidInformation(PollingInfo aPollingInfo, IRaidControlDao aRaidControlDao) {

        List<AdapterBean> adapterList = aRaidControlDao.getAdapters(0);
        for (AdapterBean adapterBean : adapterList) {
            if (adapterBean.isMonitored()) {

                String adapterName = StringUtil.apendStrings("RAID Adapter ", adapterBean.getAdapterId() + "");
                String adapterWithProductName = StringUtil.apendStrings(adapterName, "(", adapterBean.getProductName(), ")");

                // Only the BBU check depends on this flag; the drives of a monitored adapter are
                // always checked.
                if (adapterBean.isBBUMonitored()) {
                    checkAdapterStatus(aPollingInfo, adapterBean, adapterWithProductName);
                }

                List<VirtualDriveBean> vdList = aRaidControlDao.getVirtualDrives(0, adapterBean.getAdapterId());
                for (VirtualDriveBean vdBean : vdList) {
                    checkVDStatus(aPollingInfo, vdBean, adapterWithProductName);
                }

                List<PhysicalDeviceBean> pdList = aRaidControlDao.getPhyDevices(0, adapterBean.getAdapterId());
                for (PhysicalDeviceBean pdBean : pdList) {
                    checkPDStatus(aPollingInfo, pdBean, adapterWithProductName);
                }

                // Global devices use the same 'Slot n' key form as physical devices, so a global
                // device with the same slot number on the same adapter shares its stored state.
                List<PhysicalDeviceBean> gpdList = aRaidControlDao.getGlobalDevices(0, adapterBean.getAdapterId());
                for (PhysicalDeviceBean pdBean : gpdList) {
                    checkPDStatus(aPollingInfo, pdBean, adapterWithProductName);
                }
            }
        }
    }

    private void checkAdapterStatus(PollingInfo aPollingInfo, AdapterBean aAdapterBean, String aAdapterWithProductName) {
        ExitCodeEnum bbuStatus = ExitCodeEnum.valueOf(aAdapterBean.getBbuStatus());
        // The '_bbu' suffix keeps the state key apart from the display name, which uses ' - BBU'
        // instead.
        String bbuKey = StringUtil.apendStrings(aAdapterWithProductName, "_bbu");
        String sensorName = StringUtil.apendStrings(aAdapterWithProductName, " - BBU");
        if (checkSensorStatus(bbuStatus, bbuKey)) {
            writeToRaidAdapterLog(aPollingInfo, aAdapterBean, sensorName);
        }
    }

    private void checkVDStatus(PollingInfo aPollingInfo, VirtualDriveBean aVdBean, String aAdapterWithProductName) {
        ExitCodeEnum vdState = ExitCodeEnum.valueOf(aVdBean.getStatus());
        String vdID = String.valueOf(aVdBean.getVdId());
        // The key uses '_vd' plus the id, while the display name uses ' - Virtual Drive ' plus the
        // id, so keys and names never coincide.
        String vdKey = StringUtil.apendStrings(aAdapterWithProductName, "_vd", vdID);
        String vdName = StringUtil.apendStrings("Virtual Drive ", vdID);
        String sensorName = StringUtil.apendStrings(aAdapterWithProductName, " - ", vdName);
        if (checkVDSensorStatus(vdState, aVdBean.getState(), vdKey)) {
            writeToRaidVDLog(aPollingInfo, aVdBean, sensorName);
        }
    }

    /**
     * Unlike checkSensorStatus, a known virtual drive is compared on its detail state string, so a
     * change in that string notifies even when the enum state stays the same. Only a first
     * sighting uses the enum, and it reports when the state is not OK. Both forms are stored for
     * the next round after the decision is made.
     */
    private boolean checkVDSensorStatus(ExitCodeEnum aCurrentState, String aCurrentStatusStr, String aSensorKey) {

        boolean checkResult = true;
        String preStatusStr = mPrevVDStatusMap.get(aSensorKey);
        if (preStatusStr == null) {
            // if status is ok, skip write to log
            checkResult = (aCurrentState != ExitCodeEnum.OK);
        } else {
            checkResult = !preStatusStr.equals(aCurrentStatusStr);
        }

        mTempPrevStatusMap.put(aSensorKey, aCurrentState);
        mTempPrevVDStatusMap.put(aSensorKey, aCurrentStatusStr);
        return checkResult;
    }

    private void checkPDStatus(PollingInfo aPollingInfo, PhysicalDeviceBean aPdBean, String aAdapterWithProductName) {
        ExitCodeEnum pdState = ExitCodeEnum.valueOf(aPdBean.getStatus());
        // The display name also serves as the state key for physical and global devices.
        String sensorName = StringUtil.apendStrings(
                aAdapterWithProductName,
                " - Slot ",
                String.valueOf(aPdBean.getSlotNumber()));
        if (checkSensorStatus(pdState, sensorName)) {
            writeToRaidPDLog(aPollingInfo, aPdBean, sensorName);
        }
    }

    /**
     * The type half is always trapStorageAdapterStatus; only the name half follows the status, and
     * any status other than OK, CRITICAL or WARNING becomes Unknown.
     */
    protected Pair<String, String> getRAIDTrapTypeNamePair(ExitCodeEnum aStatus) {
        String statusStr;
        switch (aStatus) {
            case OK:
                statusStr = "Normal";
                break;
            case CRITICAL:
                statusStr = "Critical";
                break;
            case WARNING:
                statusStr = "Warning";
                break;
            default:
                statusStr = "Unknown";
                break;
        }
        Pair<String, String> trapTypeNamePair = new Pair<String, String>("trapStorageAdapterStatus", statusStr);
        return trapTypeNamePair;
    }

    /**
     * Tries the type joined with the name first, then trapGeneric joined with the same name. For
     * example, (trapFan, Warning) tries trapFan with Warning, then trapGeneric with Warning. The
     * fallback result is returned as is, so callers may receive null when neither lookup resolves.
     */
    protected SsmTrap getSsmTrap(Pair<String, String> aTrapTypeNamePair) {
        String trapName = StringUtil.apendStrings(aTrapTypeNamePair.getFirst(), aTrapTypeNamePair.getSecond());
        SsmTrap trap = SsmTrapOidProvider.getInstance().getTrap(trapName);
        if (null == trap) {
            trapName = StringUtil.apendStrings("trapGeneric", aTrapTypeNamePair.getSecond());
            trap = SsmTrapOidProvider.getInstance().getTrap(trapName);
        }

        return trap;
    }

    protected Pair<String, String> getTrapTypeNamePair(ItemBean aItem) {

        String trapType = null;
        // The sensor type picks the trap type. For switch sensors, source value 2 takes precedence
        // over the switch function.
        MonitorItemOperatorEnum sensorType = MonitorItemOperatorEnum.valueOf(aItem.getSensorType());
        switch (sensorType) {
            case FAN:
                trapType = "trapFan";
                break;
            case TEMP:
                trapType = "trapTemperature";
                break;
            case VOLTAGE:
                trapType = "trapVoltage";
                break;
            case SWITCH:
                if (aItem.getSource() == 2) {
                    trapType = "trapBbpStatus";
                } else {
                    switch (aItem.getSwitchFunc()) {
                        case WATCHDOG:
                            trapType = "trapGeneric";
                            logger.warn("Watchdog has encountered a problem.");
                            break;
                        case CHASSIS_INTRU:
                            trapType = "trapChassisIntrusion";
                            break;
                        case BATTERY:
                            trapType = "trapBatteryStatus";
                            break;
                        case POWER:
                            trapType = "trapPowerSupply";
                            break;
                        default:
                            trapType = "trapGeneric";
                    }
                }
                break;
            case STORAGE:
                trapType = "trapStorageSMARTCheck";
                break;
            case CECC:
                trapType = "trapMemoryCecc";
                break;
            case UECC:
                trapType = "trapMemoryUecc";
                break;
            default:
                trapType = "trapGeneric";
        }

        // State 1 gives Warning, states 2 and 3 give Critical, and anything else gives Normal. For
        // chassis intrusion, states 2 and 3 give an empty name and the rest give Cleared, so a
        // chassis intrusion switch in state 2 yields (trapChassisIntrusion, empty string).
        String state = null;
        switch (aItem.getState()) {
            case 1:
                state = "Warning";
                break;
            case 2:
            case 3:
                state = (aItem.getSwitchFunc()== ItemBean.SwitchTypeEnum.CHASSIS_INTRU ? "" : "Critical");
                break;
            //For Chassis intrusion normal state does not have any description except cleared status.
            default:
                state = (aItem.getSwitchFunc()== ItemBean.SwitchTypeEnum.CHASSIS_INTRU ? "Cleared" : "Normal");
        }
        return new Pair<>(trapType, state);
    }	
}
