/*
 * Turns sensor items and RAID adapter, virtual-drive and physical-device beans into text for
 * notifications, event-log lines, syslog lines, numbered lists, separated rows, performance
 * strings and threshold pairs. Methods resolve the sensor type through
 * MonitorItemOperatorEnum.valueOf and the state through ExitCodeEnum.valueOf, then pick which
 * limits to show. In the threshold helpers, fans show only the low limit, numeric temperatures
 * only the high limit, switches and thermal-text temperatures none, and other types both.
 * Event-log lines are the syslog text with a timestamp in front and, for most beans, the message
 * in double quotes.
 */
package com.velvera.ssm.dao.util;

import com.velvera.ssm.common.Pair;
import com.velvera.ssm.common.StringUtil;
import com.velvera.ssm.common.enums.UnitEnum;
import com.velvera.ssm.dao.health.vo.ItemBean;
import com.velvera.ssm.dao.raid.vo.AdapterBean;
import com.velvera.ssm.dao.raid.vo.PhysicalDeviceBean;
import com.velvera.ssm.dao.raid.vo.VirtualDriveBean;
import com.velvera.ssm.dao.storage.StorageItemBean;
import com.velvera.ssm.plugin.ExitCodeEnum;
import com.velvera.ssm.tmhealth.chip.ThermalTextEnum;
import com.velvera.ssm.tmhealth.monitoritem.MonitorItemOperatorEnum;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class HealthOutputFormatter {
    static Logger logger = LoggerFactory.getLogger(HealthOutputFormatter.class);
    /**
     * Uses the default locale, so the decimal mark may be a comma; at most three fraction digits
     * and no trailing zeros, e.g. 12.50 gives "12.5".
     */
    public static final NumberFormat READING_FORMATTER = new DecimalFormat("#.###");
    /**
     * Fixed to English so the decimal mark is always a dot; the static block below caps fraction
     * digits and turns grouping off.
     */
    public static final NumberFormat READING_FORMATTER_EN = NumberFormat.getNumberInstance(Locale.ENGLISH);
    /**
     * Fixed high bound written by toPerfFormat for fans in place of a high limit.
     */
    public static final String PERF_FAN_HIGH = "13000";
    public static final String PERF_TEMP_LOW = "0";
    /**
     * Bounds written by toPerfFormat for switch items.
     */
    public static final String PERF_SWITCH_LOW = "-1";
    public static final String PERF_SWITCH_HIGH = "2";
    /**
     * Bounds written by toPerfFormat for thermal-text temperatures, whose reading there is the
     * ThermalTextEnum index plus one.
     */
    public static final String PERF_TERMAL_LOW = "1";
    public static final String PERF_TERMAL_HIGH = "5";

    static {
        // For example 1234.56789 then formats as "1234.568" rather than "1,234.568", keeping
        // grouping commas out of separated rows and performance strings.
        READING_FORMATTER_EN.setMaximumFractionDigits(3);
        READING_FORMATTER_EN.setGroupingUsed(false);
    }

    /**
     * @param aItem
     *            Sensor bean source.
     */
    public static String toSummaryItemFormt(ItemBean aItem) {
        return String.format("%s(%s)", aItem.getName(), aItem.getDesc());
    }

    /**
     * @param aItem
     *            Sensor bean source.
     */
    private static String getSingleItemThresholdMessage(ItemBean aItem) {
        // Branch order matters: a numeric TEMP item is caught by the second test, so the third
        // sees only thermal-text TEMP and SWITCH items, which get no text. Other types get both
        // limits, e.g. high 12.6, low 11.4, unit V gives "; threshold: high=12.6V, low=11.4V"; the
        // leading semicolon lets callers append it directly.
        MonitorItemOperatorEnum type = MonitorItemOperatorEnum.valueOf(aItem.getSensorType());
        if (type.equals(MonitorItemOperatorEnum.FAN)) {
            return String.format("; threshold: low=%s%s", READING_FORMATTER.format(aItem.getLowLimit()), aItem.getUnit());
        }
        else if (type.equals(MonitorItemOperatorEnum.TEMP) && !aItem.isThermalText()) {
            return String.format("; threshold: high=%s%s", READING_FORMATTER.format(aItem.getHighLimit()), aItem.getUnit());
        }
        else if (type.equals(MonitorItemOperatorEnum.TEMP) || type.equals(MonitorItemOperatorEnum.SWITCH)) {
            return "";
        }

        return String.format("; threshold: high=%s%s, low=%s%s", READING_FORMATTER.format(aItem.getHighLimit()), aItem.getUnit(),
                READING_FORMATTER.format(aItem.getLowLimit()), aItem.getUnit());
    }

    /**
     * @param aItem
     *            Sensor bean source.
     */
    public static String toNotifyMessageFormat(ItemBean aItem) {
        // Concatenates the name, the phrase from getReading and the limit text from
        // getHighLowLimit; e.g. a CECC item named DIMM_A1 with reading 3, high limit 10 and unit
        // count gives "DIMM_A1 has encountered 3 cecc error(s), high limit = 10 count".
        return String.format("%s %s%s", aItem.getName(), getReading(aItem), getHighLowLimit(aItem));

    }

    /**
     * @param aItem
     *            Sensor bean source.
     */
    public static String toEventLogFormat(ItemBean aItem) {
        StringBuffer sb = new StringBuffer();
        // A new SimpleDateFormat per call because that class is not thread-safe, so no formatter
        // is shared between callers; the comma in the pattern puts date and time in separate
        // fields.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd,HH:mm:ss");
        sb.append(sdf.format(new Date()) + ",");
        // The line reads timestamp, full state name, then the notify message in double quotes so
        // commas inside it stay in one field.
        sb.append(ExitCodeEnum.valueOf(aItem.getState()).getFullName() + ",");
        sb.append("\"" + toNotifyMessageFormat(aItem) + "\"");
        return sb.toString();
    }

    /**
     * @param adapterBean
     *            Adapter bean source.
     * @param sensorName
     *            Sensor name source.
     */
    public static String toRaidAdapterEventLog(AdapterBean adapterBean, String sensorName) {

        StringBuffer sb = new StringBuffer();
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd,HH:mm:ss");
        sb.append(sdf.format(new Date()) + ",");
        // State comes from getBbuStatus, and the adapter's message is appended as returned,
        // without the quotes the VD and PD builders add.
        sb.append(ExitCodeEnum.valueOf(adapterBean.getBbuStatus()).getFullName() + ",");

        String message = adapterBean.getBbuStatusInfoMsg(sensorName);
        return sb.toString() + message;
    }

    /**
     * @param vdBean
     *            VD bean source.
     * @param sensorFullName
     *            Sensor name source.
     */
    public static String toRaidVDEventLog(VirtualDriveBean vdBean, String sensorFullName) {

        StringBuffer sb = new StringBuffer();
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd,HH:mm:ss");
        // Gives timestamp, full status name, then "<sensor> is <state>" in quotes; status is the
        // mapped exit code while state is the drive's own text.
        ExitCodeEnum status = ExitCodeEnum.valueOf(vdBean.getStatus());
        sb.append(sdf.format(new Date()) + ",");
        sb.append(status.getFullName() + ",");
        String state = vdBean.getState();
        String vdNotifyFormat = "\"%s is %s\"";
        String message = String.format(vdNotifyFormat, sensorFullName, state);
        return sb.toString() + message;
    }

    /**
     * @param pdBean
     *            PD bean source.
     * @param sensorFullName
     *            Sensor name source.
     */
    public static String toRaidPDEventLog(PhysicalDeviceBean pdBean, String sensorFullName) {

        StringBuffer sb = new StringBuffer();
        ExitCodeEnum pdState = ExitCodeEnum.valueOf(pdBean.getStatus());
        // Any status other than OK is worded "needs attention"; the detail fields follow in either
        // case.
        String summary = (pdState == ExitCodeEnum.OK) ? "is OK" : "needs attention";

        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd,HH:mm:ss");
        sb.append(sdf.format(new Date()) + ",");
        sb.append(pdState.getFullName() + ",");

        String messageFormat = "\"%s %s; Port Status is %s, Media Error is %s, Other Error is %s, Predictive Failure is %s, "
                + "Last Predictive Failure Number is %s, Firmware State is %s\"";
        // The eight arguments fill the placeholders in order: sensor name, summary, port 0 status,
        // media, other and predictive failure counts, the last predictive failure number and
        // firmware state.
        String message = String.format(messageFormat, sensorFullName, summary, pdBean.getPort0Status(), pdBean.getMediaErrorCount(),
                pdBean.getOtherErrorCount(), pdBean.getPredictiveFailureCount(), pdBean.getLpfeSeqNumber(),
                pdBean.getFirmwareState());

        return sb.toString() + message;
    }

    /**
     * @param aItem
     *            Sensor bean source.
     */
    public static String toSyslogFormat(ItemBean aItem) {
        StringBuffer sb = new StringBuffer();
        // Same as toEventLogFormat without the timestamp and quotes.
        sb.append(ExitCodeEnum.valueOf(aItem.getState()).getFullName() + ",");
        sb.append(toNotifyMessageFormat(aItem));
        return sb.toString();
    }

    /**
     * @param adapterBean
     *            Adapter bean source.
     * @param sensorName
     *            Sensor name source.
     */
    public static String toRaidAdapterSyslog(AdapterBean adapterBean, String sensorName) {

        StringBuffer sb = new StringBuffer();
        sb.append(ExitCodeEnum.valueOf(adapterBean.getBbuStatus()).getFullName() + ",");

        String message = adapterBean.getBbuStatusInfoMsg(sensorName);
        return sb.toString() + message;
    }

    /**
     * @param vdBean
     *            VD bean source.
     * @param sensorFullName
     *            Sensor name source.
     */
    public static String toRaidVDSyslog(VirtualDriveBean vdBean, String sensorFullName) {
        StringBuffer sb = new StringBuffer();
        ExitCodeEnum status = ExitCodeEnum.valueOf(vdBean.getStatus());
        sb.append(status.getFullName() + ",");

        String state = vdBean.getState();
        String vdNotifyFormat = "%s is %s";
        String message = String.format(vdNotifyFormat, sensorFullName, state);
        return sb.toString() + message;
    }

    /**
     * @param pdBean
     *            PD bean source.
     * @param sensorFullName
     *            Sensor name source.
     */
    public static String toRaidPDSyslog(PhysicalDeviceBean pdBean, String sensorFullName) {

        StringBuffer sb = new StringBuffer();
        ExitCodeEnum pdState = ExitCodeEnum.valueOf(pdBean.getStatus());
        // Wording and field order match toRaidPDEventLog; only the timestamp and surrounding
        // quotes are dropped.
        String summary = (pdState == ExitCodeEnum.OK) ? "is OK" : "needs attention";

        sb.append(pdState.getFullName() + ",");
        String messageFormat = "%s %s; Port Status is %s, Media Error is %s, Other Error is %s, Predictive Failure is %s, "
                + "Last Predictive Failure Number is %s, Firmware State is %s";
        String message = String.format(messageFormat, sensorFullName, summary, pdBean.getPort0Status(), pdBean.getMediaErrorCount(),
                pdBean.getOtherErrorCount(), pdBean.getPredictiveFailureCount(), pdBean.getLpfeSeqNumber(),
                pdBean.getFirmwareState());
        return sb.toString() + message;
    }

    /**
     * @param aItem
     *            Sensor bean source.
     * @param aIndex
     *            Index source.
     */
    public static String toSingleItemFormat(ItemBean aItem, int aIndex, boolean aErrorMessage) {
        // Both branches append the threshold text at the end; SWITCH items omit the bracketed
        // state name, e.g. index 2 gives "[2]Door is Closed" for a switch and "[2]Fan1 is
        // 3200(<state>); threshold: low=500RPM" for a fan.
        String message = getSingleItemThresholdMessage(aItem);
        ExitCodeEnum state = ExitCodeEnum.valueOf(aItem.getState());
        MonitorItemOperatorEnum type = MonitorItemOperatorEnum.valueOf(aItem.getSensorType());
        if (type.equals(MonitorItemOperatorEnum.SWITCH)) {
            return String.format("[%d]%s is %s%s", aIndex, aItem.getName(), aItem.getDesc(), message);
        }
        else {
            return String.format("[%d]%s is %s(%s)%s", aIndex, aItem.getName(), aItem.getDesc(), state.getFullName(), message);
        }

    }

    /**
     * @param aItem
     *            Sensor bean source.
     * @param aIndex
     *            Index's source.
     */
    public static String toCSVFormat(ItemBean aItem, int aIndex, char aSeparator) {
        // Template with six placeholders, index and name together, then description, low, high and
        // unit, each set off by aSeparator; with ',' it reads "[%d]%s,%s,%s,%s,%s".
        String format = StringUtil.apendStrings("[%d]%s", aSeparator, "%s", aSeparator, "%s", aSeparator, "%s", aSeparator, "%s");

        String desc = null;
        String low = null;
        String high = null;
        String unit = null;
        // Numeric items use READING_FORMATTER_EN so the decimal mark is a dot in any locale,
        // keeping a ',' separator unambiguous; switches and thermal-text items show their
        // description and NA instead.
        if (aItem.getSensorType() != MonitorItemOperatorEnum.SWITCH.getValue() && !aItem.isThermalText()) {
            desc = READING_FORMATTER_EN.format(aItem.getReading());
            low = READING_FORMATTER_EN.format(aItem.getLowLimit());
            high = READING_FORMATTER_EN.format(aItem.getHighLimit());
            unit = aItem.getUnit();
        }
        else {
            desc = aItem.getDesc();
            low = "NA";
            high = "NA";
            unit = "";
        }
        return String.format(format, aIndex, aItem.getName(), desc, low, high, unit);
    }

    /**
     * @param aItem
     *            Sensor bean source.
     */
    private static String getReading(ItemBean aItem) {
        StringBuilder sb = new StringBuilder();
        // The phrase after the name depends on type: STORAGE adds the serial number in brackets,
        // CECC and UECC show the reading truncated to an int as an error count, and all others use
        // the description.
        switch (MonitorItemOperatorEnum.valueOf(aItem.getSensorType())) {
            case STORAGE:
                // Any item of type STORAGE must be a StorageItemBean, or this cast throws
                // ClassCastException.
                String sn = "(" + ((StorageItemBean) aItem).getSN() + ") ";
                sb.append(sn).append("is ").append(aItem.getDesc());
                break;

            case CECC:
                sb.append("has encountered ");
                sb.append((int) aItem.getReading());
                sb.append(" cecc error(s)");
                break;

            case UECC:
                sb.append("has encountered ");
                sb.append((int) aItem.getReading());
                sb.append(" uecc error(s)");
                break;
            default:
                sb.append("is ").append(aItem.getDesc());
                break;
        }
        return sb.toString();
    }

    /**
     * @param aItem
     *            Sensor bean source.
     */
    private static String getHighLowLimit(ItemBean aItem) {
        StringBuilder sb = new StringBuilder();
        // STORAGE, POWER and SWITCH add no limit text; CECC and UECC show the high limit truncated
        // to an int, e.g. 10.9 gives 10.
        switch (MonitorItemOperatorEnum.valueOf(aItem.getSensorType())) {
            case STORAGE:
                break;

            case POWER:
                break;

            case SWITCH:
                break;

            case CECC:
            case UECC:
                sb.append(", high limit = ").append((int) aItem.getHighLimit()).append(" " + aItem.getUnit());
                break;

            case FAN:
                sb.append(", low limit = ").append(READING_FORMATTER_EN.format(aItem.getLowLimit())).append(" " + aItem.getUnit());
                break;

            case TEMP:
                // This branch decides by parsing the unit through UnitEnum rather than by
                // isThermalText, so a TEMP item whose unit parses to ThermalText shows no limit.
                if (UnitEnum.ThermalText != UnitEnum.parseString(aItem.getUnit())) {
                    sb.append(", high limit = ").append(READING_FORMATTER_EN.format(aItem.getHighLimit()))
                            .append(" " + aItem.getUnit());
                }
                break;

            default:
                sb.append(", high limit = ").append(READING_FORMATTER_EN.format(aItem.getHighLimit()))
                        .append(" " + aItem.getUnit());
                sb.append(", low limit = ").append(READING_FORMATTER_EN.format(aItem.getLowLimit())).append(" " + aItem.getUnit());
                break;
        }
        return sb.toString();
    }

    /**
     * @param aItem
     *            Sensor bean source.
     */
    public static String toPerfFormat(ItemBean aItem) {
        MonitorItemOperatorEnum type = MonitorItemOperatorEnum.valueOf(aItem.getSensorType());
        // Spaces become underscores so the label stays one token; e.g. fan "CPU Fan" reading 3200
        // with unit RPM and low limit 500 gives "CPU_Fan=3200RPM;0;0;500;13000".
        String name = aItem.getName().replaceAll(" ", "_");
        // Fields are label=reading with unit, two fixed zeros, then the low and high bounds.
        String perfFormat = "%s=%s%s;0;0;%s;%s";
        String low;
        String high;
        String reading = READING_FORMATTER_EN.format(aItem.getReading());
        String unit = aItem.getUnit();
        if (type.equals(MonitorItemOperatorEnum.FAN)) {
            low = READING_FORMATTER_EN.format(aItem.getLowLimit());
            high = PERF_FAN_HIGH;
        }
        else if (type.equals(MonitorItemOperatorEnum.SWITCH)) {
            low = PERF_SWITCH_LOW;
            high = PERF_SWITCH_HIGH;
            unit = "SWITCH";
        }
        else if (type.equals(MonitorItemOperatorEnum.TEMP) && aItem.isThermalText()) {
            // The numeric reading is replaced by the ThermalTextEnum index of the description plus
            // one, e.g. index 2 gives "3".
            reading = String.valueOf(ThermalTextEnum.parseString(aItem.getDesc()).getIndex() + 1);
            low = PERF_TERMAL_LOW;
            high = PERF_TERMAL_HIGH;

        }
        else if (type.equals(MonitorItemOperatorEnum.TEMP)) {
            // Numeric temperatures get a fixed low bound of 0 and their own high limit as the high
            // bound.
            low = PERF_TEMP_LOW;
            high = READING_FORMATTER_EN.format(aItem.getHighLimit());
        }
        else {
            high = READING_FORMATTER_EN.format(aItem.getHighLimit());
            low = READING_FORMATTER_EN.format(aItem.getLowLimit());
        }

        return String.format(perfFormat, name, reading, unit, low, high);
    }

    /**
     * @param aItem
     *            Sensor bean source.
     */
    public static Pair<String, String> getThresholdStrPair(ItemBean aItem, boolean aShowUnit) {
        MonitorItemOperatorEnum type = MonitorItemOperatorEnum.valueOf(aItem.getSensorType());
        String highStr = null;
        String lowStr = null;
        // With aShowUnit the unit is prefixed by a space, e.g. 85 and "C" give "85 C"; without it
        // the numbers stand alone.
        String unit = aShowUnit ? aItem.getUnit() : "";
        if (!unit.isEmpty()) {
            unit = StringUtil.apendStrings(" ", unit);
        }
        // The pair is (high, low), and a side that does not apply is an empty string; thermal text
        // is tested before TEMP, so thermal-text temperatures get two empty strings.
        if (type.equals(MonitorItemOperatorEnum.FAN)) {
            highStr = "";
            lowStr = StringUtil.apendStrings(READING_FORMATTER.format(aItem.getLowLimit()), unit);
        }
        else if (aItem.isThermalText() || type.equals(MonitorItemOperatorEnum.SWITCH)) {
            highStr = "";
            lowStr = "";
        }
        else if (type.equals(MonitorItemOperatorEnum.TEMP)) {
            highStr = StringUtil.apendStrings(READING_FORMATTER.format(aItem.getHighLimit()), unit);
            lowStr = "";
        }
        else {
            highStr = StringUtil.apendStrings(READING_FORMATTER.format(aItem.getHighLimit()), unit);
            lowStr = StringUtil.apendStrings(READING_FORMATTER.format(aItem.getLowLimit()), unit);
        }
        return new Pair(highStr, lowStr);
    }
}
