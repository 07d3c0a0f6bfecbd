/*
 * Sends each monitored item's or RAID component's state change as e-mail, SNMP trap and/or system
 * tray message, depending on which channels the PollingInfo enables. The parent listener supplies
 * the PollingInfo under getPollingInfoKey and calls the writeTo methods. Each of these builds a
 * title with getMessageTitle and a body per channel, then hands off to sendMail, sendSnmpTrap or
 * sendSystemTray. Host name and serial number are read once when the class loads and shared by
 * every instance. Mail titles carry host, IP and serial; trap and tray titles carry only item,
 * state and time.
 */
package com.velvera.ssm.agent.plugin.notification;

import com.google.common.base.Strings;
import com.velvera.ssm.common.DateUtil;
import com.velvera.ssm.common.Pair;
import com.velvera.ssm.common.StringUtil;
import com.velvera.ssm.common.net.NetUtils;
import com.velvera.ssm.dao.health.IMonitorItem;
import com.velvera.ssm.dao.health.vo.ItemBean;
import com.velvera.ssm.dao.raid.vo.AdapterBean;
import com.velvera.ssm.dao.raid.vo.PhysicalDeviceBean;
import com.velvera.ssm.dao.raid.vo.VirtualDriveBean;
import com.velvera.ssm.dao.util.HealthOutputFormatter;
import com.velvera.ssm.plugin.ExitCodeEnum;
import com.velvera.ssm.plugin.IPluginState;
import com.velvera.ssm.sysinfo.cli.SysInfoNameEnum;
import com.velvera.ssm.sysinfo.core.IElement;
import com.velvera.ssm.sysinfo.core.OSPlatform;
import com.velvera.ssm.sysinfo.element.computersystem.impl.ComputerSystem;
import com.velvera.ssm.tool.sendmail.SendMail;
import com.velvera.ssm.tool.sendtrap.SendTrapFactory;
import com.velvera.ssm.tool.sendtrap.SsmTrap;
import com.velvera.ssm.tool.sendtray.SendTray;

import java.io.IOException;
import java.util.Date;
import java.util.Optional;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.snmp4j.security.UsmUser;

public class MailAndTrapJobListener extends AbstractJobListener {

    private static Logger logger = LoggerFactory
            .getLogger(MailAndTrapJobListener.class);

    /**
     * Label placed before the serial number at the end of every mail title.
     */
    private static final String SYS_SN = "System SN: ";
    /**
     * Host name shown in mail titles. It keeps "UnknownHost" when system info cannot be read.
     */
    private static String mHostName;
    private static String systemSerialNum;

    private static final String RECOVERY_MAIL_MSG_FORMAT = "Recovery: %s is %s at %s from %s";
    private static final String PROBLEM_MAIL_MSG_FORMAT = "Problem: %s is %s at %s from %s";

    private static final String RECOVERY_TRAP_MSG_FORMAT = "Recovery: %s is %s at %s";
    private static final String PROBLEM_TRAP_MSG_FORMAT = "Problem: %s is %s at %s";

    private static final String HOST_NAME_FORMAT = "%s (%s)";
    
    static {
        // The logger is declared above this block, so it is already set when getComputerSystem
        // logs a failure here. Defaults stay when system info is absent; the serial is kept only
        // if non-empty.
        mHostName = "UnknownHost";
        systemSerialNum = "N/A";
        
        Optional<ComputerSystem> opt = getComputerSystem();
        
        if(opt.isPresent()) {            
            mHostName = opt.get().getName();            
            
            String serial = opt.get().getSerialNumber();
            if(!Strings.isNullOrEmpty(serial)) {
                systemSerialNum = serial;
            }
        }
        
    }

    /**
     * Key under which the parent listener looks up this listener's PollingInfo in the scheduler
     * context.
     */
    @Override
    protected String getPollingInfoKey() {
        return "notification_info_mail";
    }

    /**
     * Proceeds only when both inputs exist and at least one of mail, trap or tray is switched on.
     */
    @Override
    protected boolean isLogging(PollingInfo aPollingInfo, IMonitorItem aMonitorItems) {
         return (null != aPollingInfo && null != aMonitorItems && 
                 (aPollingInfo.isMail() || aPollingInfo.isTrap() || aPollingInfo.isTray()));
    }

    /**
     * Channels are checked independently, so one item can trigger all three. All channels share
     * the same body; only mail uses the long title with host and serial.
     */
    @Override
    protected void writeToLog(PollingInfo aPollingInfo, ItemBean aItemBean) {

          if (aPollingInfo.isMail()) {
              Pair<String, String> mailTitleAndBody = getTitleAndBody(aItemBean, false);
              sendMail(aPollingInfo, mailTitleAndBody.getFirst(), mailTitleAndBody.getSecond(), aItemBean.getName());
          }
          
          if(aPollingInfo.isTrap()) {
              
              Pair<String, String> trapTitleAndBody = getTitleAndBody(aItemBean, true);
              sendSnmpTrap(aPollingInfo, trapTitleAndBody.getFirst(), trapTitleAndBody.getSecond(), aItemBean);      
          }
          if(aPollingInfo.isTray()) {
              Pair<String, String> trayTitleAndBody = getTitleAndBody(aItemBean, true);
              sendSystemTray(aPollingInfo, trayTitleAndBody.getFirst(), trayTitleAndBody.getSecond(), aItemBean.getName());
          }
    }
    
    @Override
    protected void writeToRaidAdapterLog(PollingInfo aPollingInfo, AdapterBean aAdapterBean,
            String aSensorName) {
        
        // A status that maps to OK gives a "Recovery" title; any other gives "Problem".
        ExitCodeEnum bbuStatus = ExitCodeEnum.valueOf(aAdapterBean.getBbuStatus());
        
        if (aPollingInfo.isMail()) {
            String mailTitle = getMessageTitle(aSensorName, bbuStatus, false);
            String mailBody = aAdapterBean.getBbuStatusInfoMsg(aSensorName);
            sendMail(aPollingInfo, mailTitle, mailBody, aSensorName);
        }
  
        if (aPollingInfo.isTrap()) {
            String trapTitle = getMessageTitle(aSensorName, bbuStatus, true);
            String trapBody = aAdapterBean.getBbuStatusInfoMsg(aSensorName);
            sendRAIDSnmpTrap(aPollingInfo, trapTitle, trapBody, aSensorName, bbuStatus);
        }
        
        if(aPollingInfo.isTray()) {
            String trayTitle = getMessageTitle(aSensorName, bbuStatus, true);
            String trayBody = aAdapterBean.getBbuStatusInfoMsg(aSensorName);
            sendSystemTray(aPollingInfo, trayTitle, trayBody, aSensorName);
        }
    }
 
    @Override
    protected void writeToRaidVDLog(PollingInfo aPollingInfo, VirtualDriveBean aVdBean, String aSensorName) {
        
        ExitCodeEnum vdState = ExitCodeEnum.valueOf(aVdBean.getStatus());
        
        // The mail and tray bodies name the sensor with its RAID level and size, while the trap
        // body names the drive by its ID instead.
        String state = aVdBean.getState();
        String vdName = StringUtil.apendStrings("Virtual Drive ", String.valueOf(aVdBean.getVdId()));
        String sensorFullName = StringUtil.apendStrings(aSensorName, "(", aVdBean.getRaidLevel(), ", ", aVdBean.getVdSize(), ")");

        String vdNotifyFormat = "%s is %s";
        // The mail body has the form "<sensor>(<level>, <size>) is <state>" via vdNotifyFormat.
        if (aPollingInfo.isMail()) {
            String mailTitle = getMessageTitle(aSensorName, vdState, false);
            String mailBody = String.format(vdNotifyFormat, sensorFullName, state);
            

            sendMail(aPollingInfo, mailTitle, mailBody, aSensorName);
        }

        // The trap title omits host and serial, so the drive ID and details are carried in the
        // body.
        if (aPollingInfo.isTrap()) {
            
            String vdNameWithInfo = StringUtil.apendStrings(vdName, "(", aVdBean.getRaidLevel(), ", ", aVdBean.getVdSize(), ")");
            String trapTitle = getMessageTitle(aSensorName, vdState, true);
            String trapBody = String.format(vdNotifyFormat, vdNameWithInfo, state);

            sendRAIDSnmpTrap(aPollingInfo, trapTitle, trapBody, aSensorName, vdState);
        }
        
        if (aPollingInfo.isTray()) {

            String trayTitle = getMessageTitle(aSensorName, vdState, true);
            String trayBody = String.format(vdNotifyFormat, sensorFullName, state);

            sendSystemTray(aPollingInfo, trayTitle, trayBody, aSensorName);
        }

    }
    
    /**
     * Mail and tray bodies start with the sensor name and raw size plus an "is OK"/"needs
     * attention" summary. The trap body starts with the slot and raw size and has no summary. All
     * three list the same port, error, predictive failure and firmware fields.
     */
    @Override
    protected void writeToRaidPDLog(PollingInfo aPollingInfo, PhysicalDeviceBean aPdBean, String aSensorName) {

        ExitCodeEnum pdState = ExitCodeEnum.valueOf(aPdBean.getStatus());
   
        String slotNumber = String.valueOf(aPdBean.getSlotNumber());
        String pdID = StringUtil.apendStrings("Slot ", slotNumber, "(", aPdBean.getRawSize(), ")");
        
        String sensorFullName = StringUtil.apendStrings(aSensorName, "(", aPdBean.getRawSize(), ")");
        
        if (aPollingInfo.isMail()) {
            String mailTitle = getMessageTitle(aSensorName, pdState, false);

            String summary = pdState == ExitCodeEnum.OK ? "is OK" : "needs attention";
            
            String pdMailFormat = "%s %s; Port Status is %s, Media Error is %s, Other Error is %s, Predictive Failure is %s, Last Predictive Failure Number is %s, Firmware State is %s";
            
            String mailBody = String.format(pdMailFormat, sensorFullName, summary, 
                            aPdBean.getPort0Status(), aPdBean.getMediaErrorCount(), aPdBean.getOtherErrorCount(), 
                            aPdBean.getPredictiveFailureCount(), aPdBean.getLpfeSeqNumber(), aPdBean.getFirmwareState());

            sendMail(aPollingInfo, mailTitle, mailBody, aSensorName);
        }

        if (aPollingInfo.isTrap()){
            
            String pdTrapFormat = "%s: Port Status is %s, Media Error is %s, Other Error is %s, Predictive Failure is %s, Last Predictive Failure Number is %s, Firmware State is %s";
            
            String trapBody = String.format(pdTrapFormat, pdID,
                    aPdBean.getPort0Status(), aPdBean.getMediaErrorCount(), aPdBean.getOtherErrorCount(), 
                    aPdBean.getPredictiveFailureCount(), aPdBean.getLpfeSeqNumber(), aPdBean.getFirmwareState());

            String trapTitle = getMessageTitle(aSensorName, pdState, true);
            
            sendRAIDSnmpTrap(aPollingInfo, trapTitle,trapBody, aSensorName, pdState);
        }
        // The tray text is built with the same format and arguments as the mail body.
        if (aPollingInfo.isTray()){
            
            String trayTitle = getMessageTitle(aSensorName, pdState, true);

            String summary = pdState == ExitCodeEnum.OK ? "is OK" : "needs attention";
            
            String pdMailFormat = "%s %s; Port Status is %s, Media Error is %s, Other Error is %s, Predictive Failure is %s, Last Predictive Failure Number is %s, Firmware State is %s";
            
            String trayBody = String.format(pdMailFormat, sensorFullName, summary, 
                            aPdBean.getPort0Status(), aPdBean.getMediaErrorCount(), aPdBean.getOtherErrorCount(), 
                            aPdBean.getPredictiveFailureCount(), aPdBean.getLpfeSeqNumber(), aPdBean.getFirmwareState());
            
            sendSystemTray(aPollingInfo, trayTitle, trayBody, aSensorName);
        }
    }

    /**
     * Builds the title from the item name, the state's string form and the current time. The
     * Recovery format is used for OK and the Problem format for anything else. Mail titles also
     * append "<host> (<ip>)" and " System SN: <serial>". For example, item "Fan1" in a non-OK
     * state gives "Problem: Fan1 is <state> at <time> from <host> (<ip>) System SN: <serial>".
     */
    private String getMessageTitle(String aItemName, ExitCodeEnum aCurrentState, boolean aIsTrap) {
        
        String now = DateUtil.toDateTimeString(new Date(), "yyyy-MM-dd HH:mm:ss");
        
        if(!aIsTrap) {
            
            String ipAddress = null;
            try {
                ipAddress = NetUtils.getLocalNetworkIp();
            } catch (IOException e) {
                // A failed IP lookup does not block the mail; the placeholder takes the IP's place
                // inside the parentheses.
                ipAddress = "UnknownHost";
            }
      
            String hostName = String.format(HOST_NAME_FORMAT, mHostName, ipAddress);
            String messageFormat = aCurrentState == ExitCodeEnum.OK ? RECOVERY_MAIL_MSG_FORMAT : PROBLEM_MAIL_MSG_FORMAT;
      
            StringBuilder sb = new StringBuilder();
            sb.append(String.format(messageFormat, aItemName, aCurrentState, now, hostName));
            sb.append(" ");
            sb.append(SYS_SN);
            sb.append(systemSerialNum);
            return sb.toString();
        }
  
        String messageFormat = aCurrentState == ExitCodeEnum.OK ? RECOVERY_TRAP_MSG_FORMAT : PROBLEM_TRAP_MSG_FORMAT;
        return String.format(messageFormat, aItemName, aCurrentState, now);
    }
    
    /**
     * The title depends on aIsTrap, while the body comes from HealthOutputFormatter and is the
     * same for every channel.
     */
    private Pair<String, String> getTitleAndBody(ItemBean aItemBean, boolean aIsTrap) {

        int sensorState = aItemBean.getState();
        String sensorName = aItemBean.getName();

        StringBuilder body = new StringBuilder();

        String title = getMessageTitle(sensorName, ExitCodeEnum.valueOf(sensorState), aIsTrap);
        
        body.append(HealthOutputFormatter.toNotifyMessageFormat(aItemBean));

        return new Pair<>(title, body.toString());
    }
    
    /**
     * Every setting comes from the PollingInfo; authentication is switched by isAuthentic at send
     * time. A non-OK result is logged with its summary instead of being thrown.
     */
    protected void sendMail(PollingInfo aPollingInfo, String aTitle, String aBody, String aSensorName) {

        try {
            // Set thread context classloader for SendMail
            Thread.currentThread().setContextClassLoader(this.getClass().getClassLoader());
            SendMail mailer = new SendMail();
            mailer.setSMTP(aPollingInfo.getSmtpHost());
            mailer.setTo(aPollingInfo.getTo());
            mailer.setFrom(aPollingInfo.getFrom());
            mailer.setUserName(aPollingInfo.getUsername());
            mailer.setPassword(aPollingInfo.getPassword());
            mailer.setTitle(aTitle);
            mailer.setPort(aPollingInfo.getPort());
            mailer.setEncryption(aPollingInfo.getEncryption());
            mailer.setDestBodyType(aPollingInfo.getDestBodyType());
            mailer.setBody(aBody);

            IPluginState state = mailer.send(aPollingInfo.isAuthentic());

            if (state.getExitCode() != ExitCodeEnum.OK) {
                logger.error("Send Mail Failed:\n{}", state.getSummary());
            } else {
                logger.info("Send Mail OK for {}'s notification.", aSensorName);
            }
        } catch (Throwable e) {
            // Throwable is caught so that a mail failure never stops the trap and tray sends that
            // follow in the writeTo methods.
            logger.error("Send Mail Failed.", e);
        }
    }    

    /**
     * The enterprise OID and specific type come from the given SsmTrap, and the trap text is
     * "<title>. <body>". Version 3 additionally builds a USM user from the configured user,
     * protocols and passwords and sends to the configured engine ID.
     */
    protected void sendSnmpTrap(PollingInfo aPollingInfo, String aTitle, String aBody,
            String aSensorName, SsmTrap aTrap) {

        try {

            String enterpriseOID = aTrap.getEnterprise();
            String specificType = aTrap.getSpecificType();
            final int snmpV1 = 1;
            final int snmpV3 = 3;
            int snmpVersion = aPollingInfo.getTrapVersion();

            // Versions other than 1 and 3 match no case, so no trap is sent and execution
            // continues to the log lines below.
            switch (snmpVersion) {
            case snmpV1:
                SendTrapFactory.sendV1TrapMessage(aPollingInfo.getTrapReceiver(), enterpriseOID,
                        specificType, aTitle + ". " + aBody);
                break;
            case snmpV3:
                UsmUser user = SendTrapFactory.createUsmUser(aPollingInfo.getTrapUser(),
                        aPollingInfo.getTrapAuthProtocol(), aPollingInfo.getTrapAuthPwd(),
                        aPollingInfo.getTrapPrivProtocol(), aPollingInfo.getTrapPrivPwd());
                SendTrapFactory.sendV3TrapMessage(user, aPollingInfo.getTrapReceiver(),
                        enterpriseOID, specificType, aTitle + ". " + aBody,
                        aPollingInfo.getTrapEngineID());
                break;
            }

            logger.debug("Send SNMP Trap: sensor={}, enterprise={}, specificCode={}", aSensorName,
                    enterpriseOID, specificType);
            logger.info("Send SNMP Trap OK for {}'s notification.", aSensorName);
        } catch (Throwable e) {
            logger.error("Send SNMP Trap Failed.", e);
        }
    }
    
    /**
     * Only the title, body and sensor name are passed on; the PollingInfo is not read here.
     */
    protected void sendSystemTray(PollingInfo aPollingInfo, String aTitle, String aBody,
            String aSensorName){
        SendTray.sendSystemTray(aTitle, aBody, aSensorName);
    }
    
    public static void main(String[] args) {
        MailAndTrapJobListener m = new MailAndTrapJobListener();
        m.sendSystemTray(null, null, "test\n test", null);
    }

    /**
     * The trap type and name are chosen from the RAID status by helpers of the parent class, so
     * adapter, VD and PD traps share one mapping.
     */
    protected void sendRAIDSnmpTrap(PollingInfo aPollingInfo, String aTitle, String aBody, String aSensorName, ExitCodeEnum aStatus) {

        Pair<String, String> trapTypeNamePair = getRAIDTrapTypeNamePair(aStatus);
        SsmTrap trap = getSsmTrap(trapTypeNamePair);
        sendSnmpTrap(aPollingInfo, aTitle, aBody, aSensorName, trap);
    }

    /**
     * The trap is chosen from the item itself through the parent class's getTrapTypeNamePair, and
     * the item's name is used as the sensor name.
     */
    protected void sendSnmpTrap(PollingInfo aPollingInfo, String aTitle, String aBody, ItemBean aItemBean) {

        Pair<String, String> trapTypeNamePair = getTrapTypeNamePair(aItemBean);
        sendSnmpTrap(aPollingInfo, aTitle, aBody, aItemBean.getName(), getSsmTrap(trapTypeNamePair));
    }

    /**
     * Turns two-line text into an HTML table, one row per word of the first line, pairing it with
     * the word at the same position on the second line. Example: "Temp Fan\n40 OK" becomes the
     * rows Temp|40 and Fan|OK. Null returns "", and any other line count returns the text
     * unchanged.
     */
    public String getFormattedMailContent(String aContent) {

        if (null == aContent) {
            return "";
        }

        String[] lines = aContent.split("\n");
        if (2 != lines.length) {
            return aContent;
        }

        String[] columns = lines[0].split(" ");
        String[] cells = lines[1].split(" ");

        StringBuilder content = new StringBuilder();
        content.append("<table>");
        for (int i = 0; i < columns.length; ++i) {
            content.append("<tr>");

            content.append("<td>");
            content.append("<b>");
            content.append(columns[i]);
            content.append("</b>");
            content.append("</td>");

            content.append("<td align=\"right\">");
            content.append(cells[i]);
            content.append("</td>");

            content.append("</tr>");
        }
        content.append("</table>");

        return content.toString();
    }
    
    /**
     * Takes the first computersystem element from the platform's system info factory. Any
     * exception is logged at debug level and yields an empty result, so class loading never fails
     * here.
     */
    private static Optional<ComputerSystem> getComputerSystem() {
        
        try {
            IElement element = OSPlatform.getDefaultSysInfoFactory().getObject(SysInfoNameEnum.computersystem).getFirst();
            if(null != element) {
                return Optional.of((ComputerSystem)element);
            }
        } catch (Exception e) {
            logger.debug("Fails to use systeminfo for getting computersystem.", e);
        }
        
        return Optional.empty();
    }

}
