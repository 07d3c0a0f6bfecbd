/*
 * Builds the agent's report page, where an ADMIN or USER picks one report and downloads it as a
 * file whose name ends in ".csv". The choices are a freshly generated system information report, a
 * snapshot of the event log, or one of the archived files whose names start with "log.txt". On
 * Generate, submit resolves the choice to a file under logPath and stores it in logFile; the Ajax
 * download behavior later opens that same field, so submit must set it before calling initiate.
 * For system information, getSystemInfo queries the injected ISystemInfo category by category, and
 * generateDeviceInfoSB turns each device's label/value pairs into CSV rows. A missing file
 * produces a feedback error instead of a download.
 */
package com.velvera.ssm.agent.web;

import com.github.openjson.JSONArray;
import com.github.openjson.JSONException;
import com.velvera.ssm.common.Cleaner;
import com.velvera.ssm.common.Consts;
import com.velvera.ssm.common.Pair;
import com.velvera.ssm.common.PlatformUtil;
import com.velvera.ssm.common.StringUtil;
import com.velvera.ssm.common.io.FileUtil;
import com.velvera.ssm.dao.raid.vo.AdapterBean;
import com.velvera.ssm.dao.systemInfo.ISystemInfo;
import com.velvera.ssm.dao.systemInfo.filter.DeviceLookupEnum;
import com.velvera.ssm.dao.systemInfo.filter.SystemInfoFilter;
import com.velvera.ssm.dao.systemInfo.vo.AccountBean;
import com.velvera.ssm.dao.systemInfo.vo.BaseboardBean;
import com.velvera.ssm.dao.systemInfo.vo.BiosBean;
import com.velvera.ssm.dao.systemInfo.vo.CdromBean;
import com.velvera.ssm.dao.systemInfo.vo.ChassisBean;
import com.velvera.ssm.dao.systemInfo.vo.ComputerSummaryBean;
import com.velvera.ssm.dao.systemInfo.vo.ComputerSystemBean;
import com.velvera.ssm.dao.systemInfo.vo.DesktopMonitorBean;
import com.velvera.ssm.dao.systemInfo.vo.DiskDriveBean;
import com.velvera.ssm.dao.systemInfo.vo.FloppyBean;
import com.velvera.ssm.dao.systemInfo.vo.IPMIBean;
import com.velvera.ssm.dao.systemInfo.vo.KeyboardBean;
import com.velvera.ssm.dao.systemInfo.vo.LogicalDiskBean;
import com.velvera.ssm.dao.systemInfo.vo.NetworkBean;
import com.velvera.ssm.dao.systemInfo.vo.OSBean;
import com.velvera.ssm.dao.systemInfo.vo.OemStringBean;
import com.velvera.ssm.dao.systemInfo.vo.ParallelPortBean;
import com.velvera.ssm.dao.systemInfo.vo.PhysicalMemoryBean;
import com.velvera.ssm.dao.systemInfo.vo.PointingDeviceBean;
import com.velvera.ssm.dao.systemInfo.vo.PortConnectorBean;
import com.velvera.ssm.dao.systemInfo.vo.PowerSupplyBean;
import com.velvera.ssm.dao.systemInfo.vo.PrinterBean;
import com.velvera.ssm.dao.systemInfo.vo.ProcessBean;
import com.velvera.ssm.dao.systemInfo.vo.ProcessorBean;
import com.velvera.ssm.dao.systemInfo.vo.SerialPortBean;
import com.velvera.ssm.dao.systemInfo.vo.ServiceBean;
import com.velvera.ssm.dao.systemInfo.vo.ShareBean;
import com.velvera.ssm.dao.systemInfo.vo.StartupCommandBean;
import com.velvera.ssm.dao.systemInfo.vo.SystemCfgOptionBean;
import com.velvera.ssm.dao.systemInfo.vo.SystemSlotBean;
import com.velvera.ssm.dao.systemInfo.vo.TimeZoneBean;
import com.velvera.ssm.dao.systemInfo.vo.VideoControllerBean;
import com.velvera.ssm.web.behavior.AjaxDownloadBehavior;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStreamWriter;
import java.io.Serializable;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Optional;

import org.apache.wicket.AttributeModifier;
import org.apache.wicket.Component;
import org.apache.wicket.ajax.AjaxRequestTarget;
import org.apache.wicket.ajax.markup.html.form.AjaxFallbackButton;
import org.apache.wicket.authroles.authorization.strategies.role.annotations.AuthorizeInstantiation;
import org.apache.wicket.behavior.Behavior;
import org.apache.wicket.markup.html.basic.Label;
import org.apache.wicket.markup.html.form.Form;
import org.apache.wicket.markup.html.form.Radio;
import org.apache.wicket.markup.html.form.RadioGroup;
import org.apache.wicket.markup.html.list.ListItem;
import org.apache.wicket.markup.html.list.ListView;
import org.apache.wicket.markup.html.panel.FeedbackPanel;
import org.apache.wicket.model.IModel;
import org.apache.wicket.model.Model;
import org.apache.wicket.model.PropertyModel;
import org.apache.wicket.spring.injection.annot.SpringBean;
import org.apache.wicket.util.resource.AbstractResourceStream;
import org.apache.wicket.util.resource.IResourceStream;
import org.apache.wicket.util.resource.ResourceStreamNotFoundException;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Wicket's role authorization lets only sessions holding ADMIN or USER construct this page.
 */
@AuthorizeInstantiation({"ADMIN", "USER"})
public class ReportPage extends AgentTabBasePage{
    private static final long serialVersionUID = 1L;
    
    // Injected by Wicket's Spring integration by bean name; supplies every device list read in
    // getSystemInfo.
    @SpringBean(name="systemInfo")
    protected ISystemInfo systemInfo;

    private static Logger logger = LoggerFactory.getLogger(ReportPage.class);
    // Root folder for every report file: SysInfo, Eventlog and its timestamped copies, and the
    // archive subfolder.
    private static String logPath = Consts.SD5_PATH;
    // Subfolder of logPath whose "log.txt"-prefixed files become the extra radio choices.
    private static String ARCHIVE = "archive";
    // Properties file read only when no report file exists; its "polling" key picks which error
    // message is shown.
    private static String DEFAULT_MAIL_CONFIG = "config/polling.properties";
    // Field labels whose values hold JSON arrays; generateDeviceInfoSB writes one CSV row per
    // array element for these instead of one quoted cell.
    private static List<String> arrayList = Arrays.asList("Power Supply Information","DC Output","DC Load","Management Access Record","Base Compatibility Record","Extended Compatibility Record","OEM Record"); 

    // The form carries all of the page's behavior.
    public ReportPage() {
        logger.debug("logPath={}",logPath);
        add(new ReportForm("form"));
    }

    // Inner, non-static class, so it can reach the page's systemInfo, static paths and convert.
    private final class ReportForm extends Form<Void> {
        private static final long serialVersionUID = 1121202088349210418L;
        // log radio group
        private RadioGroup<String> radioGroup;
        /**
         * Bound to the radio group through PropertyModel "selected": null until a radio is chosen,
         * then "System Information", "Event Log" or an archive file name.
         */
        private String selected;
        /**
         * Shared between submit, which sets it, and the download behavior, whose getInputStream
         * and getFileName read it when the browser fetches the file.
         */
        private File logFile;
        
        /**
         * PropertyModel(this, "selected") reads the group's value through this accessor.
         */
        public String getSelected() {
            return selected;
        }
        /**
         * PropertyModel writes the chosen radio's model object through this setter on submit.
         */
        public void setSelected(String selected) {
            this.selected = selected;
        }
        public ReportForm(String id) {
            super(id);
            // The whole form is re-rendered through the Ajax target after an error, so it needs a
            // markup id in the page.
            setOutputMarkupId(true);
            
            FeedbackPanel feedbackPanel = new FeedbackPanel("feedback");
            // Also given a markup id so onError can re-render just the feedback panel.
            feedbackPanel.setOutputMarkupId(true);
            add(feedbackPanel);
            
            // On submit the group copies the model object of the checked radio into selected.
            radioGroup = new RadioGroup<String>("radioGroup", new PropertyModel<String>(this, "selected"));

            // Radios carry fixed string values; submit compares against these exact strings, so
            // renaming one means changing submit too.
            Radio<String> systeminfoRadio= new Radio<String>("systeminfoRadio", new Model<String>("System Information"), radioGroup);
            // A fixed markup id replaces the generated one, so the radio keeps the same id on
            // every render.
            systeminfoRadio.setMarkupId("systeminfoRadio");
            radioGroup.add(systeminfoRadio);

            Radio<String> eventlogRadio = new Radio<String>("eventlogRadio", new Model<String>("Event Log"), radioGroup);
            eventlogRadio.setMarkupId("eventlogRadio");
            radioGroup.add(eventlogRadio);
            
            // The archive list is read once, when the form is built; files added to the archive
            // afterwards show up only when the page is constructed again.
            List<String> heakthInfoList = getHealthInfoLogList();
            ListView<String> logView = new ListView<String>("logView",heakthInfoList) {
                private static final long serialVersionUID = 1L;

                @Override
                protected void populateItem(ListItem<String> item) {
                    // The archive file name is both the radio's value and the label text, so
                    // choosing it sets selected to the bare name, which submit resolves under
                    // logPath/archive.
                    Radio<String> logRadio = new Radio<String>("logRadio", item.getModel(), radioGroup);
                    Label logDate = new Label("logDate", (Serializable)item.getModelObject());
                    // Points the label's "for" attribute at the radio's markup id, so clicking the
                    // text checks the radio.
                    logDate.add(new AttributeModifier("for", logRadio.getMarkupId()));

                    item.add(logRadio);
                    item.add(logDate);

                }
            };
            radioGroup.add(logView);

            // Added to the form; initiate in submit tells the browser to fetch, and only then does
            // the resource stream below open logFile.
            AjaxDownloadBehavior download = new AjaxDownloadBehavior() {
                private static final long serialVersionUID = 1L;

                @Override
                protected IResourceStream getResourceStream() {
                    return new AbstractResourceStream() {
                        private static final long serialVersionUID = 1L;

                        @Override
                        public InputStream getInputStream() throws ResourceStreamNotFoundException {
                            try {
                                // Opens whatever logFile holds at fetch time, i.e. the file chosen
                                // by the latest submit.
                                return new FileInputStream(logFile);
                            } catch (FileNotFoundException e) {
                                e.printStackTrace();
                            }
                            return null;
                        }

                        @Override
                        public void close() throws IOException {
                        }
                    };
                }

                @Override
                protected String getFileName() {
                    // Appends ".csv" to the file's own name, e.g. SysInfo becomes SysInfo.csv and
                    // an archive file log.txt.1 becomes log.txt.1.csv.
                    return logFile.getName() + ".csv";
                }
            };

            // AjaxFallbackButton gives an empty target for a non-Ajax submit; a report is built
            // and downloaded only when the target is present.
            AjaxFallbackButton saveButton = new AjaxFallbackButton("generate", this) {
                private static final long serialVersionUID = 1L;
                
                @Override
                protected void onSubmit(Optional<AjaxRequestTarget> target) {
                    if (target.isPresent())
                        submit(target.get(), download);
                }
                
                // Runs when form processing fails; re-rendering the feedback panel shows the
                // messages.
                @Override
                protected void onError(Optional<AjaxRequestTarget> target) {
                    if (target.isPresent())
                        target.get().add(feedbackPanel);
                }
            };
            
            // The download behavior must be attached to the form so submit's initiate call has a
            // live behavior to request.
            add(radioGroup);
            add(download);
            add(saveButton);
        }
        
        /**
         * Resolves the chosen radio to logFile, writing or copying files first when needed, then
         * either starts the download or reports an error on the form.
         */
        private void submit(AjaxRequestTarget aTarget, AjaxDownloadBehavior aDownload) {
            logger.debug("selected redio=" + radioGroup.getModelObject());
            // when radio is unselected
            if (radioGroup.getModelObject() == null) {
                // Message comes from the "report.no.select" resource key; re-rendering the form
                // makes the feedback panel show it.
                error(getString("report.no.select"));
                aTarget.add(this);
                return;
            }

            // when system info radio is selected
            if (radioGroup.getModelObject().equals("System Information")) {
                // System information report: built fully in memory, then written to
                // logPath/SysInfo, replacing the previous report.
                FileOutputStream fos = null;;
                BufferedWriter bw = null;
                try {
                    File f = new File(logPath + File.separatorChar + "SysInfo");
                    FileUtil.create("", f.getAbsolutePath());
                    fos = new FileOutputStream(f);
                    // Text is encoded as UTF-8; the leading U+FEFF appended to the buffer becomes
                    // the byte order mark, so readers that look for one detect UTF-8.
                    bw = new BufferedWriter(new OutputStreamWriter(fos, "UTF-8"));
                    //add UTF with BOM
                    StringBuffer sb = new StringBuffer();
                    sb.append("\ufeff");
                    // getSystemInfo appends to this buffer, so the mark stays the first character
                    // of the file.
                    bw.write(getSystemInfo(sb));
    
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                }finally{
                    // The writer is passed to Cleaner.close before its underlying stream, so
                    // buffered text goes through the writer while fos is still open.
                    Cleaner.close(bw);
                    Cleaner.close(fos);
                }
                // Set even when writing threw; the existence check below then decides between
                // download and error.
                logFile = new File(logPath + File.separatorChar + "SysInfo");
            // when event log radio is selected
            } else if (radioGroup.getModelObject().equals("Event Log")) {
                // delete eventlog_ file
                File[] files = new File(logPath).listFiles(new FilenameFilter() {

                    @Override
                    public boolean accept(File dir, String name) {
                        // Matches the earlier timestamped copies (names containing "Eventlog_");
                        // the live "Eventlog" file has no underscore and is kept.
                        if(name.contains("Eventlog_")) return true;

                        return false;
                    }
                });
                // File.listFiles returns null when logPath is not a readable directory, so there
                // is nothing to delete then.
                if(files != null) {
                    for(File file : files ) {
                        FileUtil.deleteEx(file.getAbsolutePath());
                    }
                }

                // The live event log; if it is missing, logFile stays pointing at it and the
                // existence check below reports an error.
                logFile = new File(logPath + File.separatorChar + "Eventlog");
                if (logFile.exists() && logFile.isFile()) {
                    try {
                        // Stamp is 14 digits, year through seconds, giving a name like
                        // Eventlog_<stamp> in logPath.
                        String date = new SimpleDateFormat("yyyyMMddhhmmss").format(new Date());
                        File newf = new File(logPath + File.separatorChar + "Eventlog" + "_" + date);
                        FileUtil.copyFile(logFile, newf);
                        // The download streams the copy, not Eventlog itself; if the copy throws,
                        // logFile stays the live Eventlog.
                        logFile = new File(newf.getAbsolutePath());
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            } else { // when log radio is selected
                // Any other value is an archive file name, e.g. "log.txt.1" resolves to
                // logPath/archive/log.txt.1.
                logFile = Paths.get(logPath, ARCHIVE, radioGroup.getModelObject()).toFile();
            }
            // check if file exists
            if (logFile.exists() && logFile.isFile()) {
                // The behavior then asks the browser to fetch the file, which calls getInputStream
                // and getFileName against logFile.
                aDownload.initiate(aTarget);
            } else {
                // Reads "polling" from config/polling.properties, passing FALSE as default and
                // Boolean::parseBoolean as parser; a false result shows the polling-unchecked
                // message, anything else the no-data message.
                if(Boolean.FALSE.equals(FileUtil.getPropertyValue(DEFAULT_MAIL_CONFIG, "polling", Boolean.FALSE, Boolean::parseBoolean)))
                    error(getString("report.no.generated.polling.unchecked"));
                else
                    error(getString("report.no.generated.no.data"));
                // Re-renders the form so the error appears in its feedback panel.
                aTarget.add(this);
            }

        }

        /**
         * Orders the archive names for display: ascending sort, "log.txt" moved to the end, then
         * reversed. E.g. log.txt, log.txt.1, log.txt.2 sorts as is, becomes log.txt.1, log.txt.2,
         * log.txt, and is shown as log.txt, log.txt.2, log.txt.1.
         */
        private List<String> getHealthInfoLogList(){
            File[] files = showHealthInfoLogFiles();
            List<String> list = new ArrayList<>();
            for(File f : files) {
                list.add(f.getName());
            }
            Collections.sort(list);
            if(list.remove("log.txt")) {
                list.add("log.txt");
            }
            Collections.reverse(list);
            return list;

        }
        /**
         * Returns files in logPath/archive whose names start with "log.txt", or an empty array
         * when that folder is missing or not a directory.
         */
        private File[] showHealthInfoLogFiles() {
            File file = Paths.get(logPath, ARCHIVE).toFile();
            if (file.exists() && file.isDirectory()) {
                File[] files = file.listFiles(new FilenameFilter() {
                    @Override
                    public boolean accept(File file, String filename) {
                        return filename.startsWith("log.txt");
                    }
                });
                return files;
            }
            return new File[0];
        }

        /**
         * Turns one device's pairs into CSV rows of label,"value" ended by CRLF, then adds a blank
         * line to separate devices. Labels in arrayList are parsed as JSON arrays, one row per
         * element; e.g. DC Output with ["5V<br>3A","12V"] gives DC Output,"5V CRLF 3A" and DC
         * Output,"12V". A value that does not parse, including null (converted to ""), adds no
         * rows for that field.
         */
        private StringBuffer generateDeviceInfoSB(List<Pair<String, Object>> deviceFieldDisplayList) {
            StringBuffer sb = new StringBuffer();
            for (Pair<String, Object> deviceField : deviceFieldDisplayList) {
                String attr = deviceField.getFirst();
                if(arrayList.contains(attr)) {
                    try {
                        JSONArray jsonArry = new JSONArray(convert(deviceField.getSecond()));
                        for(int i = 0 ; i< jsonArry.length();i++) {
                            sb.append(attr);
                            sb.append(",");
                            String item = convert(jsonArry.getString(i));
                            // Each "<br>" becomes CRLF inside the quoted cell, so one element can
                            // span several lines of one cell.
                            item = item.replaceAll("<br>", "\r\n");
                            item = "\"" + item + "\"";
                            sb.append(item);
                            sb.append("\r\n");
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else {
                    sb.append(attr);
                    sb.append(",\"");
                    // convert turns null into an empty cell and Date values into MM/dd/yy text.
                    sb.append(convert(deviceField.getSecond()));
                    sb.append("\"\r\n");
                }
            }
            sb.append("\r\n");
            return sb;
        }

        /**
         * Appends a framed report to the given buffer and returns its full text. Each category
         * fetches its bean list, and each bean adds a heading line plus its rows; an empty list
         * adds nothing for that category. The Windows-only categories come last, followed by the
         * footer and time stamp.
         */
        private String getSystemInfo(StringBuffer sb) {
            sb.append("-----------------------------\r\n");
            sb.append("Report for System Information - Begin\r\n");
            sb.append("-----------------------------\r\n");
            sb.append("\r\n");

            // One filter serves every category; the DeviceLookupEnum value passed with each bean
            // picks which fields become pairs.
            SystemInfoFilter systemInfoFilter = new SystemInfoFilter();

            // Every lookup in this method passes 0 as the id.
            List<BiosBean> biosBeanList = systemInfo.getBiosesById(0);
            for (BiosBean b : biosBeanList) {
                sb.append("BIOS\r\n");
                List<Pair<String, Object>> pairList = systemInfoFilter.getDeviceFieldPairList(b, DeviceLookupEnum.BIOS);
                sb.append(generateDeviceInfoSB(pairList));
            }

            List<BaseboardBean> baseboardBeanList = systemInfo.getBaseboardsById(0);
            for (BaseboardBean b : baseboardBeanList) {
                sb.append("BaseBoard\r\n");
                List<Pair<String, Object>> pairList =
                systemInfoFilter.getDeviceFieldPairList(b, DeviceLookupEnum.BASEBOARD);
                sb.append(generateDeviceInfoSB(pairList));

               
            }

            List<ChassisBean> chassisBeanList = systemInfo.getChassisById(0);
            for (ChassisBean b : chassisBeanList) {
                sb.append("Chassis\r\n");
                List<Pair<String, Object>> pairList = systemInfoFilter.getDeviceFieldPairList(b, DeviceLookupEnum.CHASSIS);
                sb.append(generateDeviceInfoSB(pairList));
            }

            List<DiskDriveBean> diskBeanList = systemInfo.getDiskDrivesById(0);
            for (DiskDriveBean b : diskBeanList) {
                sb.append("Hard Drives\r\n");
                List<Pair<String, Object>> pairList = systemInfoFilter.getDeviceFieldPairList(b, DeviceLookupEnum.DISK);
                sb.append(generateDeviceInfoSB(pairList));
            }

            List<LogicalDiskBean> logicalBeanList = systemInfo.getLogicalDisksById(0);
            for (LogicalDiskBean b : logicalBeanList) {
                sb.append("Logical Drives\r\n");
                List<Pair<String, Object>> pairList =
                systemInfoFilter.getDeviceFieldPairList(b, DeviceLookupEnum.LOGICALDISK);
                sb.append(generateDeviceInfoSB(pairList));
            }

            List<CdromBean> cdromBeanList = systemInfo.getCdromsById(0);
            for (CdromBean b : cdromBeanList) {
                sb.append("CD and DVD Drives\r\n");
                List<Pair<String, Object>> pairList = systemInfoFilter.getDeviceFieldPairList(b, DeviceLookupEnum.CDROM);
                sb.append(generateDeviceInfoSB(pairList));

                
            }

            List<PhysicalMemoryBean> physicalMemoryBeanList = systemInfo.getPhysicalMemoriesById(0);
            for (PhysicalMemoryBean b : physicalMemoryBeanList) {
                sb.append("Physical Memory\r\n");
                List<Pair<String, Object>> pairList =
                systemInfoFilter.getDeviceFieldPairList(b, DeviceLookupEnum.PHYSICALMEMORY);
                for (int i=0; i< pairList.size(); i++) {
                    // Only the first "Manufacturing Date(YY/WW)" pair with a non-null value is
                    // changed, e.g. 15/22 becomes '15/22'; a null value is left for convert to
                    // write as an empty cell.
                    if (pairList.get(i).getFirst().equals("Manufacturing Date(YY/WW)") && pairList.get(i).getSecond() != null) {
                        // Replaces the pair in the list rather than changing it, and the loop then
                        // stops.
                        pairList.set(i, new Pair<String, Object>(pairList.get(i).getFirst(), StringUtil.apendStrings("'", pairList.get(i).getSecond(), "'")));
                        break;
                    }
                }
                sb.append(generateDeviceInfoSB(pairList));
            }

            List<NetworkBean> networkBeanList = systemInfo.getNetworksById(0);
            for (NetworkBean b : networkBeanList) {
                sb.append("Network\r\n");
                List<Pair<String, Object>> pairList = systemInfoFilter.getDeviceFieldPairList(b, DeviceLookupEnum.NETWORK);
                sb.append(generateDeviceInfoSB(pairList));                
            }

            List<PrinterBean> printerBeanList = systemInfo.getPrintersById(0);
            for (PrinterBean b : printerBeanList) {
                sb.append("Printer\r\n");
                List<Pair<String, Object>> pairList = systemInfoFilter.getDeviceFieldPairList(b, DeviceLookupEnum.PRINTER);
                sb.append(generateDeviceInfoSB(pairList));                
            }

            List<ProcessorBean> processorBeanList = systemInfo.getProcessorsById(0);
            for (ProcessorBean b : processorBeanList) {
                sb.append("Processor\r\n");
                List<Pair<String, Object>> pairList = systemInfoFilter.getDeviceFieldPairList(b, DeviceLookupEnum.PROCESSOR);
                sb.append(generateDeviceInfoSB(pairList));
            }
            
            List<SystemSlotBean> systemSlotBeanList=systemInfo.getSystemSlotsById(0);
            for (SystemSlotBean b : systemSlotBeanList) {
                sb.append("System Slot\r\n");
                List<Pair<String, Object>> pairList = systemInfoFilter.getDeviceFieldPairList(b, DeviceLookupEnum.SYSTEMSLOT);
                sb.append(generateDeviceInfoSB(pairList));
            }        
            
            List<AccountBean> accountBeanList=systemInfo.getAccountsById(0);
            for (AccountBean b : accountBeanList) {
                sb.append("Account\r\n");
                List<Pair<String, Object>> pairList = systemInfoFilter.getDeviceFieldPairList(b, DeviceLookupEnum.ACCOUNT);
                sb.append(generateDeviceInfoSB(pairList));
            }   
            
            List<OSBean> oSBeanList=systemInfo.getOSesById(0);
            for (OSBean b : oSBeanList) {
                sb.append("Operating System\r\n");
                List<Pair<String, Object>> pairList = systemInfoFilter.getDeviceFieldPairList(b, DeviceLookupEnum.OS);
                sb.append(generateDeviceInfoSB(pairList));
            }
            
            List<ProcessBean> processBeanList=systemInfo.getProcessesById(0);
            for (ProcessBean b : processBeanList) {
                sb.append("Process\r\n");
                List<Pair<String, Object>> pairList = systemInfoFilter.getDeviceFieldPairList(b, DeviceLookupEnum.PROCESS);
                sb.append(generateDeviceInfoSB(pairList));
            } 
            
            List<ServiceBean> serviceBeanList=systemInfo.getServicesById(0);
            for (ServiceBean b : serviceBeanList) {
                sb.append("Service\r\n");
                List<Pair<String, Object>> pairList = systemInfoFilter.getDeviceFieldPairList(b, DeviceLookupEnum.SERVICE);
                sb.append(generateDeviceInfoSB(pairList));
            }
            
            List<ShareBean> shareBeanList=systemInfo.getSharesById(0);
            for (ShareBean b : shareBeanList) {
                sb.append("Share\r\n");
                List<Pair<String, Object>> pairList = systemInfoFilter.getDeviceFieldPairList(b, DeviceLookupEnum.SHARE);
                sb.append(generateDeviceInfoSB(pairList));
            }  
            
            List<TimeZoneBean> timeZoneBeanList=systemInfo.getTimeZonesById(0);
            for (TimeZoneBean b : timeZoneBeanList) {
                sb.append("Time Zone\r\n");
                List<Pair<String, Object>> pairList = systemInfoFilter.getDeviceFieldPairList(b, DeviceLookupEnum.TIMEZONE);
                sb.append(generateDeviceInfoSB(pairList));
            } 
            
            List<IPMIBean> iPMIBeanList=systemInfo.getIPMIById(0);
            for (IPMIBean b : iPMIBeanList) {
                sb.append("IPMI\r\n");
                List<Pair<String, Object>> pairList = systemInfoFilter.getDeviceFieldPairList(b, DeviceLookupEnum.IPMI);
                sb.append(generateDeviceInfoSB(pairList));
            }  

            List<ComputerSystemBean> computerSystemBeanList=systemInfo.getComputerSystemById(0);
            for (ComputerSystemBean b : computerSystemBeanList) {
                sb.append("Computer System\r\n");
                List<Pair<String, Object>> pairList = systemInfoFilter.getDeviceFieldPairList(b, DeviceLookupEnum.COMPUTERSYSTEM);
                sb.append(generateDeviceInfoSB(pairList));
            }  

            List<OemStringBean> oemStringBeanList=systemInfo.getOemStringById(0);
            for (OemStringBean b : oemStringBeanList) {
                sb.append("OEM Strings\r\n");
                List<Pair<String, Object>> pairList = systemInfoFilter.getDeviceFieldPairList(b, DeviceLookupEnum.OEM);
                sb.append(generateDeviceInfoSB(pairList));
            }  

            List<SystemCfgOptionBean> systemCfgOptionBeanList=systemInfo.getSystemCfgOptionById(0);
            for (SystemCfgOptionBean b : systemCfgOptionBeanList) {
                sb.append("System Cfg Options\r\n");
                List<Pair<String, Object>> pairList = systemInfoFilter.getDeviceFieldPairList(b, DeviceLookupEnum.SYSTEMCFGOPTION);
                sb.append(generateDeviceInfoSB(pairList));
            }  

            List<PowerSupplyBean> psList =  systemInfo.getPowerSupplyById(0);
            for (PowerSupplyBean b : psList) {
                sb.append("Power Supply\r\n");
                List<Pair<String, Object>> pairList = systemInfoFilter.getDeviceFieldPairList(b, DeviceLookupEnum.POWERSUPPLY);
                // Pairs are logged one by one only when trace logging is on, so the stream runs
                // only at that level.
                if (logger.isTraceEnabled())
                    pairList.stream().forEach(p->logger.trace("first={}, second={}", p.getFirst(), p.getSecond()));
                sb.append(generateDeviceInfoSB(pairList));
            }  

            // Beans come from the raid package's AdapterBean and are headed "Storage Adapter".
            List<AdapterBean> lsiAdapterBeanList = systemInfo.getLsiAdapterById(0);
            for (AdapterBean b : lsiAdapterBeanList) {
                sb.append("Storage Adapter\r\n");
                List<Pair<String, Object>> pairList = systemInfoFilter.getDeviceFieldPairList(b, DeviceLookupEnum.STORAGEADAPTER);
                sb.append(generateDeviceInfoSB(pairList));
            }

            // These categories are queried and written only when PlatformUtil reports Windows; on
            // other platforms the report ends after Storage Adapter.
            if(PlatformUtil.isWindows()) {
                List<ComputerSummaryBean> computerSummaryBeanList=systemInfo.getComputerSummaryById(0);
                for (ComputerSummaryBean b : computerSummaryBeanList) {
                    sb.append("Computer Summary\r\n");
                    List<Pair<String, Object>> pairList = systemInfoFilter.getDeviceFieldPairList(b, DeviceLookupEnum.COMPUTERSUMMARY);
                    sb.append(generateDeviceInfoSB(pairList));
                }  
                List<DesktopMonitorBean> desktopMonitorBeanList=systemInfo.getDesktopMonitorsById(0);
                for (DesktopMonitorBean b : desktopMonitorBeanList) {
                    sb.append("Desktop Monitor\r\n");
                    List<Pair<String, Object>> pairList = systemInfoFilter.getDeviceFieldPairList(b, DeviceLookupEnum.MONITOR);
                    sb.append(generateDeviceInfoSB(pairList));
                }    
                List<FloppyBean> floppyBeanList=systemInfo.getFloppyById(0);
                for (FloppyBean b : floppyBeanList) {
                    sb.append("Floppy\r\n");
                    List<Pair<String, Object>> pairList = systemInfoFilter.getDeviceFieldPairList(b, DeviceLookupEnum.FLOPPY);
                    sb.append(generateDeviceInfoSB(pairList));
                }  
                List<KeyboardBean> keyboardBeanList=systemInfo.getKeyboardsById(0);
                for (KeyboardBean b : keyboardBeanList) {
                    sb.append("Keyboard\r\n");
                    List<Pair<String, Object>> pairList = systemInfoFilter.getDeviceFieldPairList(b, DeviceLookupEnum.KEYBOARD);
                    sb.append(generateDeviceInfoSB(pairList));
                } 
                List<ParallelPortBean> parallelPortBeanList=systemInfo.getParallelPortsById(0);
                for (ParallelPortBean b : parallelPortBeanList) {
                    sb.append("Parallel Port\r\n");
                    List<Pair<String, Object>> pairList = systemInfoFilter.getDeviceFieldPairList(b, DeviceLookupEnum.PARALLELPORT);
                    sb.append(generateDeviceInfoSB(pairList));
                }  
                List<PointingDeviceBean> pointingDeviceBeanList=systemInfo.getPointingDevicesById(0);
                for (PointingDeviceBean b : pointingDeviceBeanList) {
                    sb.append("Pointing Device\r\n");
                    List<Pair<String, Object>> pairList = systemInfoFilter.getDeviceFieldPairList(b, DeviceLookupEnum.POINTINGDEVICE);
                    sb.append(generateDeviceInfoSB(pairList));
                }  
                List<PortConnectorBean> portConnectorBeanList=systemInfo.getPortConnectorsById(0);
                for (PortConnectorBean b : portConnectorBeanList) {
                    sb.append("Port Connector\r\n");
                    List<Pair<String, Object>> pairList = systemInfoFilter.getDeviceFieldPairList(b, DeviceLookupEnum.PORTCONNECTOR);
                    sb.append(generateDeviceInfoSB(pairList));
                }  
                List<SerialPortBean> serialPortBeanList=systemInfo.getSerialPortsById(0);
                for (SerialPortBean b : serialPortBeanList) {
                    sb.append("Serial Port\r\n");
                    List<Pair<String, Object>> pairList = systemInfoFilter.getDeviceFieldPairList(b, DeviceLookupEnum.SERIALPORT);
                    sb.append(generateDeviceInfoSB(pairList));
                } 
                List<VideoControllerBean> videoControllerBeanList=systemInfo.getVideoControllersById(0);
                for (VideoControllerBean b : videoControllerBeanList) {
                    sb.append("Video Controller\r\n");
                    List<Pair<String, Object>> pairList = systemInfoFilter.getDeviceFieldPairList(b, DeviceLookupEnum.VIDEOCONTROLLER);
                    sb.append(generateDeviceInfoSB(pairList));
                }   
                List<StartupCommandBean> startupCommandBeanList=systemInfo.getStartupCommandById(0);
                for (StartupCommandBean b : startupCommandBeanList) {
                    sb.append("Startup Command\r\n");
                    List<Pair<String, Object>> pairList = systemInfoFilter.getDeviceFieldPairList(b, DeviceLookupEnum.STARTUPCMD);
                    sb.append(generateDeviceInfoSB(pairList));
                }
            }

            sb.append("-----------------------------\r\n");
            sb.append("Report for System Information - End\r\n");
            sb.append("-----------------------------\r\n");
            // Locale.US keeps day and month names in English regardless of the server locale. "HH"
            // is the 0-23 hour field, so 00:30 is printed as 00:30, not 24:30.
            sb.append("Generated at " +  new SimpleDateFormat("EEE MMM dd HH:mm:ss yyyy", Locale.US).format(new Date()) + "\r\n");
            // Returns the buffer's whole text, including the byte order mark submit put first.
            return sb.toString();
        }
        
    }

    // Formats a field value for the CSV: null becomes "", a Date becomes two-digit month/day/year
    // in the default locale, and anything else uses toString. generateDeviceInfoSB also uses it to
    // get the text it parses as a JSON array.
    private String convert(Object obj) {
        
        if (obj == null) {
            return "";
        } else if (obj instanceof Date) {
            return new SimpleDateFormat("MM/dd/yy").format(obj);
        } else {
            return obj.toString();
        }
    }
}
