/*
 * Builds a one-row computer summary on Windows by querying several WMI classes through the
 * platform's IWindowsElement and appending each result to a single flat list in a fixed order via
 * getPackedRecord. Each pair of private field methods supplies index-aligned WMI property names
 * and display names for one query. Two values come from other elements obtained from the default
 * factory: total physical memory is spliced in after the OS values, and the processor total count
 * overwrites position 11 of the finished row. The BIOS step must stay last before the release-date
 * conversion, which edits the final entry.
 */
package com.velvera.ssm.sysinfo.element.computersummary.impl;

import com.velvera.ssm.common.DateUtil;
import com.velvera.ssm.sysinfo.cli.SysInfoNameEnum;
import com.velvera.ssm.sysinfo.core.IWindowsElement;
import com.velvera.ssm.sysinfo.core.OSPlatform;
import com.velvera.ssm.sysinfo.element.computersummary.ComputerSummaryEnum;
import com.velvera.ssm.sysinfo.element.physicalmemory.IPhysicalMemoryInfo;
import com.velvera.ssm.sysinfo.element.processor.IProcessorInfo;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * This class is the computer summary data model on Windows platform.
 * 
 */
public class WindowsComputerSummaryInfo extends AbstractComputerSummaryInfo {
    /**
     * Obtained once in the constructor and used for every WMI query and for packing.
     */
    private IWindowsElement mElementImpl = null;
    /**
     * Namespace passed to each getValues query; the IP query made through getRecords takes none.
     */
    private final String    DEFAULT_WMI_NAMESPACE = "root\\CIMV2";

    public WindowsComputerSummaryInfo() {
        mElementImpl = OSPlatform.getWindowsElement();
    }

    private String getClassName() {
        return "Win32_ComputerSystem";
    }

    private String getProductClassName() {
        return "Win32_ComputerSystemProduct";
    }

    private String getOsClassName() {
        return "Win32_OperatingSystem";
    }

    private String getBoardClassName() {
        return "Win32_BaseBoard";
    }

    private String getBiosClassName() {
        return "Win32_BIOS";
    }

    private String getTimezoneClassName() {
        return "Win32_TimeZone";
    }

    private String getNetworkClassName() {
        return "Win32_NetworkAdapterConfiguration";
    }

    private String getVideoClassName() {
        return "Win32_VideoController";
    }

    public String[][] getRecords() {
        List<String[]> recordSet = new ArrayList<String[]>();
        List<String> record = new ArrayList<String>();
        // All WMI queries run before any packing; each result list is later read against the same
        // field array it was queried with.
        List<String> sysResult = mElementImpl.getValues(getFields(), getClassName(), DEFAULT_WMI_NAMESPACE);
        List<String> proResult = mElementImpl.getValues(getProductFields(), getProductClassName(),
                DEFAULT_WMI_NAMESPACE);
        List<String> osResult = mElementImpl.getValues(getOsFields(), getOsClassName(), DEFAULT_WMI_NAMESPACE);
        // Queries the same OS class again, but only for the total virtual memory size, so that it
        // can be packed after the manually added physical memory total.
        List<String> memoryResult = mElementImpl.getValues(getMemoryFields(), getOsClassName(), DEFAULT_WMI_NAMESPACE);
        List<String> tzResult = mElementImpl.getValues(getTimezoneFields(), getTimezoneClassName(), DEFAULT_WMI_NAMESPACE);
        List<String> bbResult = mElementImpl.getValues(getBoardFields(), getBoardClassName(), DEFAULT_WMI_NAMESPACE);
        List<String> biosResult = mElementImpl.getValues(getBiosFields(), getBiosClassName(), DEFAULT_WMI_NAMESPACE);
        // The where clause keeps only adapters with IP enabled, so disabled adapters contribute no
        // address.
        String networkQueryString = "select " + ComputerSummaryEnum.IP.getName()
                + " from "
                + getNetworkClassName() + " where IPEnabled!=false";
        String[][] netResult = mElementImpl.getRecords(networkQueryString, getNetworkFields(), getNetworkDisplayFields());
        List<String> videoResult = mElementImpl.getValues(getVideoFields(), getVideoClassName(), DEFAULT_WMI_NAMESPACE);

        record = new ArrayList<String>();
        record = mElementImpl.getPackedRecord(record, sysResult, getDisplayFields(), getFields());
        record = mElementImpl.getPackedRecord(record, proResult, getProductDisplayFields(), getProductFields());
        record = mElementImpl.getPackedRecord(record, osResult, getOsDisplayFields(), getOsFields());
        // Total physical memory comes from the memory element rather than WMI and is added as a
        // display name followed by its value; toPlainString keeps large totals out of exponent
        // notation.
        IPhysicalMemoryInfo memInfo = (IPhysicalMemoryInfo) OSPlatform.getDefaultSysInfoFactory()
                .getObject(SysInfoNameEnum.memory);
        record.add(ComputerSummaryEnum.TOTAL_PM.getDisplayName());
        record.add(memInfo.getTotalCapacity().toPlainString());
        record = mElementImpl.getPackedRecord(record, memoryResult, getMemoryDisplayFields(), getMemoryFields());
        record = mElementImpl.getPackedRecord(record, tzResult, getTimezoneDisplayFields(), getTimezoneFields());
        record = mElementImpl.getPackedRecord(record, bbResult, getBoardDisplayFields(), getBoardFields());
        record = mElementImpl.getPackedRecord(record, biosResult, getBiosDisplayFields(), getBiosFields());
        // the last value is the BIOS release date in WMI date format
        record.set(record.size() - 1, DateUtil.changeDateFormat(record.get(record.size() - 1), "yyyyMMddHHmmss.SSSSS", "MM/dd/yyyy"));

        // The IP entry is likewise added by hand, because getIPAddresses joins several adapter
        // rows into one value.
        record.add(ComputerSummaryEnum.IP.getDisplayName());
        record.add(getIPAddresses(netResult));
        record = mElementImpl.getPackedRecord(record, videoResult, getVideoDisplayFields(), getVideoFields());
        recordSet.add(record.toArray(new String[record.size()]));

        String[][] resultSet = recordSet.toArray(new String[recordSet.size()][]);
        // col is the number of rows, which is one here since recordSet received a single record.
        int col = resultSet.length;
        if (0 == col) {
            return resultSet;
        }
        //in order to cpu total count is available in field #11, there we do following things.
        int row = resultSet[0].length;
        // The copy keeps every packed value and the row length; only the first row is copied,
        // matching the single row built above.
        String[][] newRecordSet = new String[col][row];
        System.arraycopy(resultSet[0], 0, newRecordSet[0], 0, resultSet[0].length);

        IProcessorInfo cpuElement = (IProcessorInfo) OSPlatform.getDefaultSysInfoFactory()
                .getObject(SysInfoNameEnum.processor);

        for (int i = 0; i < col; i++) {
            // The processor element's total count replaces whatever the packed record held at
            // index 11.
            newRecordSet[i][11] = String.valueOf(cpuElement.getTotalCount());
        }

        return newRecordSet;
    }

    @Override
    public String[] getDisplayFields() {
        // Only the first ten inherited display names are used, so that they line up one-to-one
        // with the ten properties in getFields.
        return Arrays.copyOfRange(super.getDisplayFields(), 0, 10);
    }

    private String[] getProductDisplayFields() {
        return new String[] { ComputerSummaryEnum.UUID.getDisplayName() };
    }

    private String[] getProductFields() {
        return new String[] { ComputerSummaryEnum.UUID.getName() };
    }

    private String[] getNetworkDisplayFields() {
        return new String[] { ComputerSummaryEnum.IP.getDisplayName() };
    }

    private String[] getNetworkFields() {
        return new String[] { ComputerSummaryEnum.IP.getName() };
    }

    private String[] getOsDisplayFields() {
        // Labels and query names come from different enum constants (OS_CAPTION against CAPTION);
        // they are matched by position, so both arrays must stay in the same order.
        return new String[] { ComputerSummaryEnum.OS_CAPTION.getDisplayName(), ComputerSummaryEnum.FREE_VM.getDisplayName(),
                ComputerSummaryEnum.FREE_PM.getDisplayName() };
    }

    private String[] getOsFields() {
        return new String[] { ComputerSummaryEnum.CAPTION.getName(), ComputerSummaryEnum.FREE_VM.getName(),
                ComputerSummaryEnum.FREE_PM.getName() };
    }

    private String[] getMemoryDisplayFields() {
        return new String[] { ComputerSummaryEnum.TOTAL_VM.getDisplayName() };
    }

    /**
     * TOTAL_VM labels the TOTAL_VM_SIZE property queried above.
     */
    private String[] getMemoryFields() {
        return new String[] { ComputerSummaryEnum.TOTAL_VM_SIZE.getName() };
    }

    private String[] getTimezoneDisplayFields() {
        return new String[] { ComputerSummaryEnum.TZ_DESCRIPTION.getDisplayName() };
    }

    /**
     * The time zone DESCRIPTION property is shown under the TZ_DESCRIPTION label.
     */
    private String[] getTimezoneFields() {
        return new String[] { ComputerSummaryEnum.DESCRIPTION.getName() };
    }

    private String[] getBoardDisplayFields() {
        return new String[] { ComputerSummaryEnum.BOARD_PRODUCT.getDisplayName(),
                ComputerSummaryEnum.BOARD_MANUFACTURER.getDisplayName() };
    }

    private String[] getBoardFields() {
        return new String[] { ComputerSummaryEnum.PRODUCT.getName(), ComputerSummaryEnum.MANUFACTURER.getName() };
    }

    private String[] getBiosDisplayFields() {
        return new String[] { ComputerSummaryEnum.BIOS_VERSION.getDisplayName(),
                ComputerSummaryEnum.BIOS_RELEASE_DATE.getDisplayName() };
    }

    /**
     * RELEASE_DATE stays second so that it becomes the last packed value, which the date
     * conversion in getRecords depends on.
     */
    private String[] getBiosFields() {
        return new String[] { ComputerSummaryEnum.VERSION.getName(), ComputerSummaryEnum.RELEASE_DATE.getName() };
    }

    private String[] getVideoDisplayFields() {
        return new String[] { ComputerSummaryEnum.VIDEO_MODE__DESCRIPTION.getDisplayName() };
    }

    private String[] getVideoFields() {
        return new String[] { ComputerSummaryEnum.VIDEO_MODE__DESCRIPTION.getName() };
    }

    private String[] getFields() {
        return new String[] { ComputerSummaryEnum.NAME.getName(), ComputerSummaryEnum.SYSTEM_TYPE.getName(),
                ComputerSummaryEnum.DESCRIPTION.getName(), ComputerSummaryEnum.CS_MANUFACTURER.getName(),
                ComputerSummaryEnum.CS_MODEL.getName(), ComputerSummaryEnum.CPU_COUNT.getName(),
                ComputerSummaryEnum.USER_NAME.getName(), ComputerSummaryEnum.DOMAIN.getName(),
                ComputerSummaryEnum.CONTACT.getName(), ComputerSummaryEnum.OWNER.getName() };
    }

    /**
     * Joins the second element of each network row with semicolons and drops the trailing
     * separator. For rows whose second values are A and B the result is A;B, and no rows give an
     * empty string.
     */
    private String getIPAddresses(String[][] aNetResult) {
        String ipAddressString = "";
        StringBuffer sb = new StringBuffer();

        for (String[] net : aNetResult) {
            sb.append(net[1]);
            sb.append(";");
        }

        if (0 != sb.length()) {
            ipAddressString = sb.toString().substring(0, sb.toString().length() - 1);
        }

        return ipAddressString;
    }
}
