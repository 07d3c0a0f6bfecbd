/*
 * Appends each reported sensor, RAID adapter, virtual drive and physical device change as one line
 * to an Eventlog file under the path from SD5HomeUtil. The base class decides when a change is
 * reported; this subclass formats it with HealthOutputFormatter and opens and closes the file for
 * every message.
 */
package com.velvera.ssm.agent.plugin.notification;

import com.velvera.ssm.common.SD5HomeUtil;
import com.velvera.ssm.common.StringUtil;
import com.velvera.ssm.dao.health.IMonitorItem;
import com.velvera.ssm.dao.health.vo.ItemBean;
import com.velvera.ssm.dao.raid.vo.AdapterBean;
import com.velvera.ssm.dao.raid.vo.PhysicalDeviceBean;
import com.velvera.ssm.dao.raid.vo.VirtualDriveBean;
import com.velvera.ssm.dao.util.HealthOutputFormatter;
import com.velvera.ssm.tmhealth.monitoritem.MonitorItemOperatorEnum;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.nio.charset.StandardCharsets;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class EventLogJobListener extends AbstractJobListener {

    private static Logger logger = LoggerFactory.getLogger(EventLogJobListener.class);

    private File mEventLogFile;
    private String mLogPath;

    /**
     * Default Constructor
     *
     */
    public EventLogJobListener() {
        super();
        // The path is computed once, while the File object is rebuilt on every write.
        mLogPath = SD5HomeUtil.getSD5HomePath() + File.separatorChar + "Eventlog";
    }

    @Override
    protected String getPollingInfoKey() {
        // Selects which PollingInfo entry in the scheduler context this listener uses.
        return "notification_info_eventlog";
    }

    @Override
    protected boolean isLogging(PollingInfo aPollingInfo, IMonitorItem aMonitorItems) {
        // Requiring monitor items here guards the base-class walk, which reads them without a null
        // check. The memory, storage and RAID sources may still be null.
        return (null != aPollingInfo && null != aMonitorItems);
    }

    @Override
    protected void writeToLog(PollingInfo aPollingInfo, ItemBean aItemBean) {

        // This filter runs after the base class has already stored the item's state. Suppressed
        // items therefore still have their changes tracked and are not reported later for the same
        // change.
        if ((aItemBean.getSource() == 1 ||
                aItemBean.getSource() == 2) &&
                aItemBean.getSensorType() != MonitorItemOperatorEnum.SWITCH.getValue()) {
            // items from sources 1 and 2 are only logged when they are switch sensors
            return;
        }
        String message = HealthOutputFormatter.toEventLogFormat(aItemBean);
        writeToEventLogFile(message);
    }

    @Override
    protected void writeToRaidAdapterLog(PollingInfo aPollingInfo, AdapterBean aAdapterBean, String aSensorName) {

        String message = HealthOutputFormatter.toRaidAdapterEventLog(aAdapterBean, aSensorName);
        writeToEventLogFile(message);
    }

    @Override
    protected void writeToRaidVDLog(PollingInfo aPollingInfo, VirtualDriveBean aVdBean, String aSensorName) {

        // The virtual drive name is extended with its RAID level and size in parentheses before
        // formatting.
        String sensorFullName = StringUtil.apendStrings(aSensorName, "(",
                aVdBean.getRaidLevel(), ", ",
                aVdBean.getVdSize(), ")");
        String message = HealthOutputFormatter.toRaidVDEventLog(aVdBean, sensorFullName);
        writeToEventLogFile(message);
    }

    @Override
    protected void writeToRaidPDLog(PollingInfo aPollingInfo, PhysicalDeviceBean aPdBean, String aSensorName) {

        String sensorFullName = StringUtil.apendStrings(aSensorName, "(",
                aPdBean.getRawSize(), ")");
        String message = HealthOutputFormatter.toRaidPDEventLog(aPdBean, sensorFullName);
        writeToEventLogFile(message);
    }

    private void writeToEventLogFile(String aMessage) {

        // If createNewFile fails, the error is only logged, and opening the stream in append mode
        // below still attempts to create the file.
        mEventLogFile = new File(mLogPath);
        if (!mEventLogFile.exists()) {
            try {
                mEventLogFile.createNewFile();
            } catch (IOException e) {
                logger.error("Create event log file failed. {}", e.getMessage());
            }
        }

        // Append mode keeps earlier lines. Each message ends with CRLF, is encoded as UTF-8 and is
        // flushed before the writer closes.
        try (BufferedWriter bw = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(mEventLogFile, true),
                StandardCharsets.UTF_8));) {
            bw.write(aMessage + "\r\n");
            bw.flush();
        }  catch (IOException e) {
            logger.error("{}", e);
        }
    }
}
