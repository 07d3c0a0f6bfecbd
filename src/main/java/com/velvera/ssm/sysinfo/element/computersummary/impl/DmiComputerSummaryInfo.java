/*
 * Assembles one computer summary row from DMI-based computer system, baseboard and BIOS records,
 * together with OS, time zone, video and IP details from inherited helpers. The values go into a
 * fixed 24-column order. Any exception while gathering them is logged rather than thrown, which
 * leaves the result empty.
 */
package com.velvera.ssm.sysinfo.element.computersummary.impl;

import com.velvera.ssm.sysinfo.element.baseboard.BaseboardEnum;
import com.velvera.ssm.sysinfo.element.baseboard.IBaseboardInfo;
import com.velvera.ssm.sysinfo.element.baseboard.impl.DmiBaseboardInfo;
import com.velvera.ssm.sysinfo.element.bios.BiosEnum;
import com.velvera.ssm.sysinfo.element.bios.IBiosInfo;
import com.velvera.ssm.sysinfo.element.bios.impl.DmiBiosInfo;
import com.velvera.ssm.sysinfo.element.computersystem.ComputerSystemEnum;
import com.velvera.ssm.sysinfo.element.computersystem.IComputerSystemInfo;
import com.velvera.ssm.sysinfo.element.computersystem.impl.DmiComputerSystemInfo;
import com.velvera.ssm.sysinfo.element.operatingsystem.impl.OperatingSystem;
import com.velvera.ssm.sysinfo.element.timezone.impl.TimeZone;
import com.velvera.ssm.sysinfo.element.videocontroller.impl.VideoController;

import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * This class is the computer summary data model using dmidecode
 * 
 */
public class DmiComputerSummaryInfo extends AbstractComputerSummaryInfo {
    private static Logger logger = LoggerFactory.getLogger(DmiComputerSummaryInfo.class);

    public String[][] getRecords() {
        List<String[]> result = new ArrayList<String[]>();
        try {

            // getTimeZone, getOS and getVideoController may return null; the ternaries below turn
            // a missing element into an empty column instead of a NullPointerException.
            TimeZone tz = getTimeZone();
            IComputerSystemInfo cs = new DmiComputerSystemInfo();
            IBaseboardInfo baseboardInfo = new DmiBaseboardInfo();
            IBiosInfo biosInfo = new DmiBiosInfo();
            OperatingSystem os = getOS();
            VideoController vc = getVideoController();
            // Column order: twelve computer system values from NAME to ASSET, then five OS values
            // (caption, free virtual, free physical, total visible and total virtual memory), time
            // zone, board product and manufacturer, BIOS version and release date, IP address and
            // video mode.
            String[] values = { getDataValue(cs.getRecords(), ComputerSystemEnum.NAME),
                    getDataValue(cs.getRecords(), ComputerSystemEnum.SYSTEM_TYPE),
                    getDataValue(cs.getRecords(), ComputerSystemEnum.CS_DESCRIPTION),
                    getDataValue(cs.getRecords(), ComputerSystemEnum.MANUFACTURER),
                    getDataValue(cs.getRecords(), ComputerSystemEnum.MODEL),
                    getDataValue(cs.getRecords(), ComputerSystemEnum.CPU_COUNT),
                    getDataValue(cs.getRecords(), ComputerSystemEnum.USER_NAME),
                    getDataValue(cs.getRecords(), ComputerSystemEnum.DOMAIN),
                    getDataValue(cs.getRecords(), ComputerSystemEnum.CONTACT),
                    getDataValue(cs.getRecords(), ComputerSystemEnum.OWNER),
                    getDataValue(cs.getRecords(), ComputerSystemEnum.UUID),
                    getDataValue(cs.getRecords(), ComputerSystemEnum.ASSET), fVal(os != null ? os.getCaption() : ""),
                    fVal(os != null ? os.getFreeVirtualMemory() : ""), fVal(os != null ? os.getFreePhysicalMemory() : ""),
                    fVal(os != null ? os.getTotalVisibleMemorySize() : ""),
                    fVal(os != null ? os.getTotalVirtualMemorySize() : ""), fVal(tz != null ? tz.getDescription() : ""),
                    getDataValue(baseboardInfo.getRecords(), BaseboardEnum.PRODUCT_NAME),
                    getDataValue(baseboardInfo.getRecords(), BaseboardEnum.MANUFACTURER),
                    getDataValue(biosInfo.getRecords(), BiosEnum.VERSION),
                    getDataValue(biosInfo.getRecords(), BiosEnum.RELEASE_DATE), fVal(getIPAddress()),
                    fVal(vc != null ? vc.getVideoModeDescription() : "") };

            combineResult(result, values);
        } catch (Exception e) {
            // combineResult is the last step in the try block, so a failure anywhere before it
            // adds no row, and the method returns what returnResult makes of an empty list instead
            // of propagating the error.
            logger.error("Fails to get computer summary via dmidecode.", e);
        }

        return returnResult(result);
    }
}
