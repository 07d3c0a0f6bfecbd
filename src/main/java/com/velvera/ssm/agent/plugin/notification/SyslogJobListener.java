/*
 * Sends health and RAID notifications to a local event log by passing command-line arguments to a
 * LocalLogger. Each writeTo method builds a message with HealthOutputFormatter and takes an
 * ExitCodeEnum status from its bean. It resolves an SsmTrap whose specific type becomes the event
 * ID, then hands everything to writeToSystemEvent. isLogging reports the syslog flag of the
 * polling info, and getPollingInfoKey names the settings key this listener reads.
 */
package com.velvera.ssm.agent.plugin.notification;

import com.velvera.ssm.common.Consts;
import com.velvera.ssm.common.StringUtil;
import com.velvera.ssm.dao.health.IMonitorItem;
import com.velvera.ssm.dao.health.vo.ItemBean;
import com.velvera.ssm.dao.raid.vo.AdapterBean;
import com.velvera.ssm.dao.raid.vo.PhysicalDeviceBean;
import com.velvera.ssm.dao.raid.vo.VirtualDriveBean;
import com.velvera.ssm.dao.util.HealthOutputFormatter;
import com.velvera.ssm.plugin.ExitCodeEnum;
import com.velvera.ssm.plugin.IPluginState;
import com.velvera.ssm.tmhealth.monitoritem.MonitorItemOperatorEnum;
import com.velvera.ssm.tool.logger.LocalLogger;
import com.velvera.ssm.tool.sendtrap.SsmTrap;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SyslogJobListener extends AbstractJobListener
{
    private static Logger logger = LoggerFactory.getLogger(SyslogJobListener.class);

    @Override
    protected String getPollingInfoKey()
    {
        return "notification_info_syslog";
    }

    @Override
    protected boolean isLogging(PollingInfo aPollingInfo, IMonitorItem aMonitorItem)
    {
        // Stays false when either argument is null, so a missing polling info or monitor item
        // never enables syslog output.
        boolean isLogging = false;

        if ((null != aPollingInfo) && (null != aMonitorItem))
        {
            isLogging = aPollingInfo.isSyslog();
        }

        return isLogging;
    }

    @Override
    protected void writeToLog(PollingInfo aPollingInfo, ItemBean aItemBean)
    {

        // items from sources 1 and 2 are only written for switch sensors
        if(aItemBean.getSource() == 1 || aItemBean.getSource() == 2) {

            // Only sources 1 and 2 are filtered here; items from any other source are written
            // whatever their sensor type.
            if(aItemBean.getSensorType() != MonitorItemOperatorEnum.SWITCH.getValue()) {
                return;
            }
        }
        // The trap is chosen from the item itself, and its specific type is passed as the event
        // ID; the item name is used only in the success log line.
        String message = HealthOutputFormatter.toSyslogFormat(aItemBean);
        SsmTrap ssmTrap = getSsmTrap(getTrapTypeNamePair(aItemBean));
        // If valueOf yields null, writeToSystemEvent returns without writing anything.
        writeToSystemEvent(ExitCodeEnum.valueOf(aItemBean.getState()),
            message,
            ssmTrap.getSpecificType(),
            aItemBean.getName());
    }

    @Override
    protected void writeToRaidAdapterLog(PollingInfo aPollingInfo,
        AdapterBean aAdapterBean,
        String aSensorName)
    {
        String message = HealthOutputFormatter.toRaidAdapterSyslog(aAdapterBean, aSensorName);
        // The adapter's status is its BBU status, and that same status also selects the RAID trap.
        ExitCodeEnum status = ExitCodeEnum.valueOf(aAdapterBean.getBbuStatus());
        SsmTrap ssmTrap = getSsmTrap( getRAIDTrapTypeNamePair(status) );
        writeToSystemEvent(status,
            message,
            ssmTrap.getSpecificType(),
            aSensorName);
    }

    @Override
    protected void writeToRaidVDLog(PollingInfo aPollingInfo,
        VirtualDriveBean aVdBean,
        String aSensorName)
    {
        // Builds the name shown in the message in the form name(level, size); for example "VD1",
        // "RAID1" and "500GB" give "VD1(RAID1, 500GB)".
        String sensorFullName = StringUtil.apendStrings(new Object[]{aSensorName,
                                                                    "(",
                                                                    aVdBean.getRaidLevel(),
                                                                    ", ",
                                                                    aVdBean.getVdSize(),
                                                                    ")"});
        String message = HealthOutputFormatter.toRaidVDSyslog(aVdBean, sensorFullName);
        ExitCodeEnum status = ExitCodeEnum.valueOf(aVdBean.getStatus());
        SsmTrap ssmTrap = getSsmTrap( getRAIDTrapTypeNamePair(status) );
        // The success log line uses the plain sensor name, not the extended one built above.
        writeToSystemEvent(status,
            message,
            ssmTrap.getSpecificType(),
            aSensorName);
    }

    @Override
    protected void writeToRaidPDLog(PollingInfo aPollingInfo,
        PhysicalDeviceBean aPdBean,
        String aSensorName)
    {
        // Same pattern as for virtual drives but with only the raw size, e.g. "PD0" and "1TB" give
        // "PD0(1TB)".
        String sensorFullName = StringUtil.apendStrings(new Object[]{aSensorName,
                                                                    "(",
                                                                    aPdBean.getRawSize(),
                                                                    ")"});
        String message = HealthOutputFormatter.toRaidPDSyslog(aPdBean, sensorFullName);
        ExitCodeEnum status = ExitCodeEnum.valueOf(aPdBean.getStatus());
        SsmTrap ssmTrap = getSsmTrap( getRAIDTrapTypeNamePair(status) );
        writeToSystemEvent(status,
            message,
            ssmTrap.getSpecificType(),
            aSensorName);
    }

    /**
     * Writes one event through a new LocalLogger; a null state writes nothing.
     */
    protected void writeToSystemEvent(ExitCodeEnum aCurrentState,
        String aMessage,
        String aEventID,
        String aSensorName)
    {
    	
        if (aCurrentState == null)
            return;
        
        LocalLogger localLogger = new LocalLogger();
        String source = Consts.SD5_SHORTNAME;
        IPluginState state = null;

        // The only difference between the branches is the "-l" value: OK writes level 0, and every
        // other state writes level 1.
        if (aCurrentState == ExitCodeEnum.OK)
        {
            logger.debug("Write syslog : {}", aMessage);
            String[] args = new String[] {"-i",
                                        aEventID,
                                        "-s",
                                        source,
                                        "-m",
                                        aMessage,
                                        "-l",
                                        "0"};
            state = localLogger.execute(args);
        }
        else
        {
            logger.debug("Write syslog : {}", aMessage);
            String[] args = new String[] {"-i",
                                        aEventID,
                                        "-s",
                                        source,
                                        "-m",
                                        aMessage,
                                        "-l",
                                        "1"};
            state = localLogger.execute(args);
        }

        // A failed write is only logged as an error; nothing is thrown back to the caller.
        if (state.getExitCode() != ExitCodeEnum.OK)
        {
            logger.error("Write event log failed: {}", state.getSummary());
        }
        else
        {
            logger.info("Write event log OK for {}'s notification.", aSensorName);
        }
    }
}
