/*
 * Builds the single computer summary record from the computer system, baseboard, BIOS, operating
 * system, time zone, video controller and network readers, all obtained through the element
 * factory. It first requires a factory, an SMBIOS provider and at least one type 1 table;
 * otherwise it returns no record. Values are placed in the base class's field order. An exception
 * while gathering them drops the whole record.
 */
package com.velvera.ssm.sysinfo.element.computersummary.impl;

import com.velvera.ssm.sysinfo.cli.SysInfoNameEnum;
import com.velvera.ssm.sysinfo.core.IElementInfoFactory;
import com.velvera.ssm.sysinfo.core.ISysInfoSupport;
import com.velvera.ssm.sysinfo.element.baseboard.BaseboardEnum;
import com.velvera.ssm.sysinfo.element.bios.BiosEnum;
import com.velvera.ssm.sysinfo.element.computersystem.ComputerSystemEnum;
import com.velvera.ssm.sysinfo.element.operatingsystem.impl.OperatingSystem;
import com.velvera.ssm.sysinfo.element.timezone.impl.TimeZone;
import com.velvera.ssm.sysinfo.element.videocontroller.impl.VideoController;
import com.velvera.ssm.sysinfo.smbios.ISmBiosProvider;

import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The computer summary from the SMBIOS-based elements. Gives no record when the SMBIOS tables
 * cannot be read, so the caller can use dmidecode.
 */
public class ComputerSummaryInfo extends AbstractComputerSummaryInfo {
    private static Logger logger = LoggerFactory.getLogger(ComputerSummaryInfo.class);

    /**
     * Either argument may be null; getRecords then gives no record.
     */
    public ComputerSummaryInfo(IElementInfoFactory aElementFactory, ISysInfoSupport aSysInfoSupport) {
        mElementFactory = aElementFactory;
        mSysInfoSupport = aSysInfoSupport;
    }

    public String[][] getRecords() {
        List<String[]> result = new ArrayList<String[]>();
        // A null support means there is no provider, which the next check treats the same as
        // missing tables.
        ISmBiosProvider smBios = (null != mSysInfoSupport) ? mSysInfoSupport.getSmBiosProvider() : null;
        // SMBIOS type 1 is the System Information structure; when it is absent, the summary is not
        // built here.
        if (null == mElementFactory || null == smBios || smBios.getTablesByType(1).isEmpty()) {
            return returnResult(result);
        }
        try {
            // All records of these three readers are fetched, but getDataValue reads only the
            // first record of each.
            String[][] cs = getElement(SysInfoNameEnum.computersystem).getRecords();
            String[][] board = getElement(SysInfoNameEnum.baseboard).getRecords();
            String[][] bios = getElement(SysInfoNameEnum.bios).getRecords();
            // Each of these may be null when its element has no record; every use below falls back
            // to "" for null.
            OperatingSystem os = getOS();
            TimeZone tz = getTimeZone();
            VideoController vc = getVideoController();
            // The 24 values line up one for one with displayFields in the base class; for example,
            // slot 12 is the asset tag and slot 13 the OS caption. An empty source record turns
            // its slots into "" through getDataValue.
            String[] values = { getDataValue(cs, ComputerSystemEnum.NAME), getDataValue(cs, ComputerSystemEnum.SYSTEM_TYPE),
                    getDataValue(cs, ComputerSystemEnum.CS_DESCRIPTION), getDataValue(cs, ComputerSystemEnum.MANUFACTURER),
                    getDataValue(cs, ComputerSystemEnum.MODEL), getDataValue(cs, ComputerSystemEnum.CPU_COUNT),
                    getDataValue(cs, ComputerSystemEnum.USER_NAME), getDataValue(cs, ComputerSystemEnum.DOMAIN),
                    getDataValue(cs, ComputerSystemEnum.CONTACT), getDataValue(cs, ComputerSystemEnum.OWNER),
                    getDataValue(cs, ComputerSystemEnum.UUID), getDataValue(cs, ComputerSystemEnum.ASSET),
                    null != os ? os.getCaption() : "", null != os ? os.getFreeVirtualMemory() : "",
                    null != os ? os.getFreePhysicalMemory() : "", null != os ? os.getTotalVisibleMemorySize() : "",
                    null != os ? os.getTotalVirtualMemorySize() : "", null != tz ? tz.getDescription() : "",
                    getDataValue(board, BaseboardEnum.PRODUCT_NAME), getDataValue(board, BaseboardEnum.MANUFACTURER),
                    getDataValue(bios, BiosEnum.VERSION), getDataValue(bios, BiosEnum.RELEASE_DATE), getIPAddress(),
                    null != vc ? vc.getVideoModeDescription() : "" };
            // Reached only when building the values array did not throw.
            combineResult(result, values);
        } catch (Exception e) {
            // A failure while gathering, including a failed cast in a helper, is logged, and the
            // method goes on to return result without this record.
            logger.error("Fails to get computer summary.", e);
        }
        return returnResult(result);
    }
}
