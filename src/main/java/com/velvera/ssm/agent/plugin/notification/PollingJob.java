/*
 * Runs as a scheduled Quartz job that takes a snapshot of monitored hardware and hands it to the
 * notification jobs through the scheduler context. isNormalReading reads, in order, health
 * sensors, memory CECC/UECC counters, storage devices and RAID adapters with their virtual drives,
 * physical drives and hot spares, using DAOs fetched lazily by the init methods, and encodeReading
 * turns each sensor value into text. It leaves a title, a separated header line and a matching
 * body line in mTitle, mHeader and mBody, and says whether every counted item was OK. execute
 * copies those strings onto the PollingInfo, republishes the DAOs and, on any non-OK result,
 * places the PollingInfo under the mail, event log and syslog keys as well as the logging key.
 */
package com.velvera.ssm.agent.plugin.notification;

import com.velvera.ssm.common.DateUtil;
import com.velvera.ssm.common.StringUtil;
import com.velvera.ssm.common.net.NetUtils;
import com.velvera.ssm.dao.health.IMonitorItem;
import com.velvera.ssm.dao.health.ItemBeanUtil;
import com.velvera.ssm.dao.health.vo.ItemBean;
import com.velvera.ssm.dao.memory.IMemoryInfo;
import com.velvera.ssm.dao.raid.IRaidControlDao;
import com.velvera.ssm.dao.raid.vo.AdapterBean;
import com.velvera.ssm.dao.raid.vo.PhysicalDeviceBean;
import com.velvera.ssm.dao.raid.vo.VirtualDriveBean;
import com.velvera.ssm.dao.storage.IStorageInfo;
import com.velvera.ssm.dao.util.HealthOutputFormatter;
import com.velvera.ssm.dao.util.ServiceLocator;
import com.velvera.ssm.plugin.ExitCodeEnum;
import com.velvera.ssm.tmhealth.model.MotherboardModelNotExistException;
import com.velvera.ssm.tmhealth.monitoritem.MonitorItemOperatorEnum;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.quartz.DisallowConcurrentExecution;
import org.quartz.Job;
import org.quartz.JobExecutionContext;
import org.quartz.JobExecutionException;
import org.quartz.PersistJobDataAfterExecution;
import org.quartz.SchedulerContext;
import org.quartz.SchedulerException;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Quartz never runs two executions of this job's detail at the same time, so one run's writes to
 * the scheduler context and to the static support flag never overlap with another run of this job.
 */
@PersistJobDataAfterExecution
@DisallowConcurrentExecution
public class PollingJob implements Job {
    /**
     * Health DAO set by initHealthDao and published under POLLING_MONITOR_ITEM; it stays null when
     * motherboard support was already ruled out.
     */
    private IMonitorItem mMonitorItems = null;
    /**
     * Static, so once initHealthDao clears it, every later run in the same class loader skips
     * health items entirely.
     */
    private static boolean mIsMBSupported = true;

    //Output message
    private String mBody = null;
    /**
     * Title, header and body each end with a newline on the normal path; they are filled only by
     * isNormalReading.
     */
    private String mTitle = null;
    private String mHeader = null;
    /**
     * Separator after every header and body cell, the last cell included, so each line ends with a
     * trailing separator.
     */
    private String mSplitToken = ",";

    /**
     * Memory, storage and RAID DAOs set lazily by their init methods; after a health read
     * exception they are not fetched that run and are published as they stand, possibly null.
     */
    private IMemoryInfo mMemoryInfo = null;
    private IStorageInfo mStorageInfo = null;
    private IRaidControlDao mRaidControlDao = null;

    private static Logger logger = LoggerFactory.getLogger(PollingJob.class);

    @Override
    public void execute(final JobExecutionContext context) throws JobExecutionException {
        // Makes any class loading that goes through the thread context class loader during this
        // run use the loader that loaded this job.
        Thread.currentThread().setContextClassLoader(getClass().getClassLoader());

        //Retrieve the notification info
        SchedulerContext sContext = null;

        // If the scheduler context can't be read, sContext stays null and the run ends below
        // without publishing anything.
        try {
            sContext = context.getScheduler().getContext();
        } catch (SchedulerException e) {
            logger.error("Fails to get context from Scheduler JobExecutionContext", e);
        }

        if (null == sContext)
            return;

        //Check the notification info
        PollingInfo rollingInfo = (PollingInfo) sContext.get(QuartzUtil.POLLING_INFO_KEY);

        //We get it, so check the monitored items
        if (null != rollingInfo) {
            //Get current health monitory states and store them in mBody.
            boolean isNormal = isNormalReading();

            // These strings come from the isNormalReading call just made; after a health read
            // exception the title carries the exception message and the body the exception's text.
            rollingInfo.setBody(mBody);
            rollingInfo.setTitle(mTitle);
            rollingInfo.setHeader(mHeader);
            // The DAOs are placed in the scheduler context on every run, normal or not, under the
            // PollingInfo keys.
            sContext.put(PollingInfo.POLLING_MONITOR_ITEM, mMonitorItems);
            sContext.put(PollingInfo.POLLING_MEMORY_ITEM, mMemoryInfo);
            sContext.put(PollingInfo.POLLING_STORAGE_ITEM, mStorageInfo);
            sContext.put(PollingInfo.POLLING_RAID_ITEM, mRaidControlDao);
            //If error occurs
            if (!isNormal) {
                // Reached when any item counted as warning or critical, or when reading health
                // items threw; the same PollingInfo object is then stored under the mail, event
                // log and syslog keys.
                logger.debug("Some monitored items are critical!");
                //enable mail job
                sContext.put("notification_info_mail", rollingInfo);

                //enable event log and syslog jobs
                sContext.put("notification_info_eventlog", rollingInfo);
                sContext.put("notification_info_syslog", rollingInfo);
            } else {
                logger.debug("All monitored items are OK.");
            }

            //enable logging job
            sContext.put("notification_info_logging", rollingInfo);
        }
    }

    /**
     * Builds the snapshot and returns true only when criticalCount is zero; warnings count toward
     * it. Cells come in fixed order: date, time, host, then health, memory, storage and RAID
     * items. For example, 10 counted items with one warning and one critical give a title ending
     * "Checked:10, Critical:2, OK:8" and a return of false. A thrown exception from the health
     * read ends the method early and returns false.
     */
    private boolean isNormalReading() {
        int checkCount = 0; //Checked items
        // Holds warnings as well as criticals, so OK in the title is checkCount minus both.
        int criticalCount = 0; //Critical items

        StringBuilder title = new StringBuilder();
        StringBuilder header = new StringBuilder();
        StringBuilder body = new StringBuilder();

        Date currentDate = new Date();
        // Formats are looked up by key for the default locale; the same Date feeds both, so date
        // and time describe one instant.
        SimpleDateFormat _8digitTime = DateUtil.getDateFormat(Locale.getDefault(), "hour_min_second");
        SimpleDateFormat _8digitDate = DateUtil.getDateFormat(Locale.getDefault(), "year_month_day");
        String time = _8digitTime.format(currentDate);
        String date = _8digitDate.format(currentDate);
        String now = date + " " + time;
        String hostName = null;

        try {
            // Commas in the address would be read as extra cells, so they become spaces; an
            // IOException leaves "UnknownHost" as the host cell.
            hostName = NetUtils.getLocalNetworkIp();
            //No "COMMA" in the IP
            hostName = hostName.replace(",", " ");
        } catch (IOException e) {
            hostName = "UnknownHost";
        }

        //Append [Date, Time, HostIp]
        header.append("Date").append(mSplitToken).append("Time").append(mSplitToken).append("Host").append(mSplitToken);
        // First three body cells line up with the Date, Time and Host header cells just appended.
        body.append(date).append(mSplitToken).append(time).append(mSplitToken).append(hostName).append(mSplitToken);

        //Check health items, like temperature, fan, voltage etc
        if (initHealthDao()) {
            try {
                // checkCount is taken from this first list, while the loop below asks the DAO for
                // the list a second time.
                List<ItemBean> beanList = mMonitorItems.getAllMonitorItems();
                checkCount = beanList.size();

                for (ItemBean item : mMonitorItems.getAllMonitorItems()) {
                    //header
                    header.append("\"").append(item.getName().replace(" ", "_")).append("\"").append(mSplitToken);

                    //body
                    if (item.isMonitored()) {
                        // A monitored item's cell is its reading text followed directly by a state
                        // label, for example a reading then "(Warning)".
                        body.append(encodeReading(item));

                        // The item's numeric state is mapped through ExitCodeEnum; a state other
                        // than OK, WARNING or CRITICAL writes an empty cell and is not counted as
                        // critical.
                        switch (ExitCodeEnum.valueOf(item.getState())) {
                            case OK:
                                body.append("(OK)").append(mSplitToken);
                                break;
                            case WARNING:
                                body.append("(Warning)").append(mSplitToken);
                                criticalCount++;
                                break;
                            case CRITICAL:
                                body.append("(Critical)").append(mSplitToken);
                                criticalCount++;
                                break;
                            default:
                                body.append(mSplitToken);
                                break;
                        }

                        continue;
                    } else {
                        //reading
                        body.append("N/A").append(mSplitToken);
                    }

                }

            } catch (Exception e) {
                // Any exception here aborts the whole snapshot: the header keeps only the cells
                // built so far, the body is just the exception string, and memory, storage and
                // RAID are not checked this run.
                logger.error("Exception occurred: " + e.getMessage());
                mTitle = title.append(now).append(" host:").append(hostName).append(" ").append(e.getMessage()).toString();
                mBody = e.toString();
                mHeader = header.toString() + "\n";
                return false;
            }
        }

        //Check CECC and UECC
        if (initMemoryDao()) {
            List<ItemBean> ceccList = mMemoryInfo.getCECCMemoryHealthItems();
            List<ItemBean> ueccList = mMemoryInfo.getUECCMemoryHealthItems();

            // Full list sizes are added, including items the filter below skips, so checkCount can
            // exceed the number of memory cells written.
            checkCount = checkCount + ceccList.size() + ueccList.size();

            for (ItemBean item : ceccList) {
                // Filtered items add neither a header cell nor a body cell, which keeps the two
                // lines aligned.
                if (ItemBeanUtil.isFilterableMemory(item))
                    continue;

                //Name
                String name = item.getName() + "(CECC)";
                // Spaces become underscores in header names, so an item named "DIMM A1" gets the
                // header cell "DIMM_A1(CECC)" in quotes.
                header.append("\"").append(name.replace(" ", "_")).append("\"").append(mSplitToken);

                //State
                if (item.isMonitored() && (ExitCodeEnum.OK.getValue() != item.getState())) {
                    // Any monitored memory state other than OK counts and is labelled Critical;
                    // memory items have no separate warning label.
                    criticalCount++;
                    body.append(encodeReading(item));
                    body.append("(Critical)").append(mSplitToken);
                } else if (item.isMonitored() && (ExitCodeEnum.OK.getValue() == item.getState())) {
                    body.append(encodeReading(item));
                    body.append("(OK)").append(mSplitToken);
                } else {
                    body.append("N/A").append(mSplitToken);
                }
            }

            // Same filtering, naming and state rules as the CECC loop, with a "(UECC)" suffix.
            for (ItemBean item : ueccList) {
                if (ItemBeanUtil.isFilterableMemory(item))
                    continue;

                //Name
                String name = item.getName() + "(UECC)";
                header.append("\"").append(name.replace(" ", "_")).append("\"").append(mSplitToken);

                //State
                if (item.isMonitored() && (ExitCodeEnum.OK.getValue() != item.getState())) {
                    criticalCount++;
                    body.append(encodeReading(item));
                    body.append("(Critical)").append(mSplitToken);
                } else if (item.isMonitored() && (ExitCodeEnum.OK.getValue() == item.getState())) {
                    body.append(encodeReading(item));
                    body.append("(OK)").append(mSplitToken);
                } else {
                    body.append("N/A").append(mSplitToken);
                }
            }
        }

        //Check hard disks
        if (initStorageDao()) {
            // Storage items are fetched with id 0 and are never filtered, so each one adds a
            // header and a body cell.
            List<ItemBean> storageList = mStorageInfo.getStoragesById(0);

            checkCount = checkCount + storageList.size();

            for (ItemBean item : storageList) {
                //Check name
                String name = item.getName();
                header.append("\"").append(name.replace(" ", "_")).append("\"").append(mSplitToken);

                //Check state
                if (item.isMonitored() && (ExitCodeEnum.OK.getValue() != item.getState())) {
                    // As with memory, any monitored non-OK storage state is reported and counted
                    // as Critical.
                    criticalCount++;
                    body.append(encodeReading(item));
                    body.append("(Critical)").append(mSplitToken);
                } else if (item.isMonitored() && (ExitCodeEnum.OK.getValue() == item.getState())) {
                    body.append(encodeReading(item));
                    body.append("(OK)").append(mSplitToken);
                } else {
                    body.append("N/A").append(mSplitToken);
                }
            }
        }

        //Check RAID
        if (initRIADDao()) {
            // Adapters are fetched with id 0; each adapter adds one to checkCount yet writes a BBU
            // cell plus one cell per virtual drive, physical drive and hot spare, which are
            // counted separately.
            List<AdapterBean> adapterList = mRaidControlDao.getAdapters(0);

            checkCount = checkCount + adapterList.size();

            for (AdapterBean adapterBean : adapterList) {
                // For adapter 0 this gives "RAID Adapter 0", and the BBU header cell becomes
                // "RAID_Adapter_0_BBU" in quotes.
                String adapterName = StringUtil.apendStrings("RAID Adapter ", adapterBean.getAdapterId() + "");

                //Check adapter BBU
                String adapterBBUName = StringUtil.apendStrings(adapterName, " BBU");
                header.append("\"").append(adapterBBUName.replace(" ", "_")).append("\"").append(mSplitToken);

                // The BBU cell carries a state only when both the adapter and its BBU are
                // monitored; otherwise it is "N/A" and not counted.
                if (adapterBean.isMonitored() && adapterBean.isBBUMonitored()) {
                    switch (ExitCodeEnum.valueOf(adapterBean.getBbuStatus())) {
                        case OK:
                            body.append("Good(OK)").append(mSplitToken);
                            break;
                        case CRITICAL:
                            // A CRITICAL BBU whose text is "absent" in any case is reported as
                            // Absent, any other CRITICAL as Fail; every status other than OK and
                            // CRITICAL, WARNING included, becomes Bad(Critical).
                            if (adapterBean.getBbu().toLowerCase(Locale.ENGLISH).equals("absent"))
                                body.append("Absent(Critical)").append(mSplitToken);
                            else
                                body.append("Fail(Critical)").append(mSplitToken);
                            criticalCount++;
                            break;
                        default:
                            body.append("Bad(Critical)").append(mSplitToken);
                            criticalCount++;
                            break;
                    }
                } else {
                    body.append("N/A").append(mSplitToken);
                }

                //Check VDs
                List<VirtualDriveBean> vdList = mRaidControlDao.getVirtualDrives(0, adapterBean.getAdapterId());

                checkCount = checkCount + vdList.size();

                for (VirtualDriveBean vdBean : vdList) {
                    //Check VD health
                    String adapterVDName = StringUtil.apendStrings(adapterName, " VD", String.valueOf(vdBean.getVdId()));
                    header.append("\"").append(adapterVDName.replace(" ", "_")).append("\"").append(mSplitToken);

                    // Virtual drive cells depend only on the adapter's monitored flag; drives have
                    // no monitored flag of their own here.
                    if (adapterBean.isMonitored()) {
                        switch (ExitCodeEnum.valueOf(vdBean.getStatus())) {
                            case OK:
                                body.append("Optimal(OK)").append(mSplitToken);
                                break;
                            case WARNING:
                                // A WARNING drive whose state text contains "partially" in any
                                // case is reported as Partially Degraded, otherwise as Degraded;
                                // both count toward criticalCount.
                                if (vdBean.getState().toLowerCase(Locale.ENGLISH).indexOf("partially") > -1)
                                    body.append("Partially Degraded(Warning)").append(mSplitToken);
                                else
                                    body.append("Degraded(Warning)").append(mSplitToken);
                                criticalCount++;
                                break;
                            case CRITICAL:
                                body.append("Offline(Critical)").append(mSplitToken);
                                criticalCount++;
                                break;
                            default:
                                body.append("Bad(Critical)").append(mSplitToken);
                                criticalCount++;
                                break;
                        }
                    } else {
                        body.append("N/A").append(mSplitToken);
                    }
                }

                //Check PDs
                List<PhysicalDeviceBean> pdList = mRaidControlDao.getPhyDevices(0, adapterBean.getAdapterId());

                checkCount = checkCount + pdList.size();

                for (PhysicalDeviceBean pdBean : pdList) {
                    //Check PD health
                    String adapterVDName = StringUtil.apendStrings(adapterName, " Slot", String.valueOf(pdBean.getSlotNumber()));
                    header.append("\"").append(adapterVDName.replace(" ", "_")).append("\"").append(mSplitToken);

                    if (adapterBean.isMonitored()) {
                        switch (ExitCodeEnum.valueOf(pdBean.getStatus())) {
                            case OK:
                                body.append("Good(OK)").append(mSplitToken);
                                break;
                            default:
                                body.append("Bad(Critical)").append(mSplitToken);
                                criticalCount++;
                                break;
                        }
                    } else {
                        body.append("N/A").append(mSplitToken);
                    }
                }

                //Check global hot spare
                List<PhysicalDeviceBean> gpdList = mRaidControlDao.getGlobalDevices(0, adapterBean.getAdapterId());

                checkCount = checkCount + gpdList.size();

                for (PhysicalDeviceBean pdBean : gpdList) {
                    //Check hot spare health
                    String adapterVDName = StringUtil.apendStrings(adapterName, " Slot", String.valueOf(pdBean.getSlotNumber()));
                    header.append("\"").append(adapterVDName.replace(" ", "_")).append("\"").append(mSplitToken);

                    if (adapterBean.isMonitored()) {
                        switch (ExitCodeEnum.valueOf(pdBean.getStatus())) {
                            case OK:
                                body.append("Good(OK)").append(mSplitToken);
                                break;
                            default:
                                body.append("Bad(Critical)").append(mSplitToken);
                                criticalCount++;
                                break;
                        }
                    } else {
                        body.append("N/A").append(mSplitToken);
                    }
                }


            }
        }

        // OK is derived, not counted: with checkCount 12 and criticalCount 3 the title reads
        // "Checked:12, Critical:3, OK:9".
        title.append(now).append(" host:").append(hostName).append(" Checked:").append(checkCount).append(", Critical:").append(criticalCount).append(", OK:").append(checkCount - criticalCount);
        mTitle = title.toString() + "\n";
        mBody = body.toString() + "\n";
        mHeader = header.toString() + "\n";

        if (0 == criticalCount)
            return true;

        return false;
    }

    /**
     * Chooses a format by the item's sensor type. Fan, voltage and any unlisted type go through
     * READING_FORMATTER_EN; temperature does too unless the item is flagged as thermal text, when
     * its description is used. Switch shows the description, power the plain double, CECC and UECC
     * the raw reading, and storage only Bad or Good.
     */
    private String encodeReading(ItemBean aItem) {
        StringBuilder sb = new StringBuilder();

        switch (MonitorItemOperatorEnum.valueOf(aItem.getSensorType())) {
            case FAN:
                sb.append(HealthOutputFormatter.READING_FORMATTER_EN.format(aItem.getReading()));
                break;
            case VOLTAGE:
                sb.append(HealthOutputFormatter.READING_FORMATTER_EN.format(aItem.getReading()));
                break;
            case TEMP:
                double readingVal = aItem.getReading();
                if (aItem.isThermalText()) {
                    sb.append(aItem.getDesc());
                } else {
                    sb.append(HealthOutputFormatter.READING_FORMATTER_EN.format(readingVal));
                }
                break;
            case SWITCH:
                sb.append(aItem.getDesc());
                break;
            case POWER:
                sb.append(String.valueOf(aItem.getReading()));
                break;
            case STORAGE:
                // Any positive reading means Bad: 1.0 gives "Bad", while 0.0 or a negative value
                // gives "Good".
                sb.append(0.0 < aItem.getReading() ? "Bad" : "Good");
                break;
            case CECC:
                sb.append(aItem.getReading());
                break;
            case UECC:
                sb.append(aItem.getReading());
                break;
            default:
                sb.append(HealthOutputFormatter.READING_FORMATTER_EN.format(aItem.getReading()));
                break;
        }

        return sb.toString();
    }

    /**
     * Returns false at once after motherboard support has been ruled out, and true for an already
     * fetched DAO without checking its error flag again. On first fetch it logs each exception the
     * DAO recorded, clears the static support flag on the first MotherboardModelNotExistException
     * and stops there, then returns true only when the DAO's error flag is clear.
     */
    private boolean initHealthDao() {
        if (!mIsMBSupported)
            return false;

        if (null != mMonitorItems)
            return true;

        //Get DAO
        ServiceLocator.getInstance();
        mMonitorItems = (IMonitorItem) ServiceLocator.getService("healthDao");

        for (Exception ex : mMonitorItems.dumpExceptions()) {
            logger.error("Fails to initial DAO for polling.", ex);

            if (ex instanceof MotherboardModelNotExistException) {
                mIsMBSupported = false;
                break;
            }
        }

        logger.debug("isMBSupported = {}", mIsMBSupported);

        return mMonitorItems.isErrorFlag() ? false : true;
    }

    /**
     * Unlike the other init methods, returns the DAO's monitored flag on every call, so a cached
     * memory DAO can still switch memory checks off or on.
     */
    private boolean initMemoryDao() {
        if (null != mMemoryInfo)
            return mMemoryInfo.isMonitored();

        //Get DAO
        ServiceLocator.getInstance();
        mMemoryInfo = (IMemoryInfo) ServiceLocator.getService("memoryDao");
        return mMemoryInfo.isMonitored();
    }

    /**
     * Always returns true, so storage items are read on every run that reaches this point.
     */
    private boolean initStorageDao() {
        if (null != mStorageInfo)
            return true;

        //Get DAO
        ServiceLocator.getInstance();
        mStorageInfo = (IStorageInfo) ServiceLocator.getService("storageDao");
        return true;
    }

    /**
     * Always returns true, so RAID adapters are read on every run that reaches this point.
     */
    private boolean initRIADDao() {
        if (null != mRaidControlDao)
            return true;

        //Get DAO
        ServiceLocator.getInstance();
        mRaidControlDao = (IRaidControlDao) ServiceLocator.getService("raidControlDao");

        return true;
    }
}
