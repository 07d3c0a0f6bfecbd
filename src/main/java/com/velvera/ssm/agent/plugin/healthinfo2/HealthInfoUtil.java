package com.velvera.ssm.agent.plugin.healthinfo2;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.velvera.ssm.common.StringUtil;
import com.velvera.ssm.common.UniqueIdUtil;
import com.velvera.ssm.dao.health.IMonitorItem;
import com.velvera.ssm.dao.health.vo.ItemBean;
import com.velvera.ssm.dao.util.HealthOutputFormatter;
import com.velvera.ssm.plugin.ExitCodeEnum;
import com.velvera.ssm.plugin.IPluginState;
import com.velvera.ssm.plugin.JsonPluginStateImpl;
import com.velvera.ssm.plugin.PluginStateImpl;
import com.velvera.ssm.plugin.SeverityEnum;
import com.velvera.ssm.tmhealth.monitoritem.MonitorItemOperatorEnum;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * This class provides utility functions for the health info plugin.
 * 
 */
public class HealthInfoUtil {

    /**
     * Logger for logging messages in this class.
     */
    private static Logger logger = LoggerFactory.getLogger(HealthInfoUtil.class);

    /**
     * Get the number of monitor items of the specified type.
     * 
     * @param aMonitorItems
     *            The dao bean of IMonitorItem
     * @param aType
     *            The monitor item type, See MonitorItemOperatorEnum.
     * @return Return a nagios status value to nagios server.<br>
     *         OK: The number, or a message if there is no detected monitor item;<br>
     *         UNKNOWN: Unknown type.<br>
     */
    public static IPluginState getMonitorItemNumber(IMonitorItem aMonitorItems, String aType) {
        MonitorItemOperatorEnum typeEnum = MonitorItemOperatorEnum.parseString(aType);
        IPluginState returnValue = null;
        if (MonitorItemOperatorEnum.Unknown.equals(typeEnum)) {
            returnValue = new PluginStateImpl(ExitCodeEnum.UNKNOWN, "Unknown type " + aType);
        } else {
            // The count uses the raw type string. The enum is only used to reject unknown types.
            int num = aMonitorItems.getMonitorItems(aType, true).size();
            String resultString = "There is no detected monitor items.";
            if (num > 0) {
                resultString = String.valueOf(num);
            }
            returnValue = new PluginStateImpl(ExitCodeEnum.OK, resultString);
        }
        return returnValue;
    }

    /**
     * Create a set of exclude index.
     * 
     */
    private static Set<Integer> createExcludeIndexSet(String aExcludeIndex, int aMaxIndex) throws Exception {
        Set<Integer> excludeSet = new HashSet<Integer>();
        // A null or blank value gives an empty set, so nothing is excluded.
        if (null == aExcludeIndex || aExcludeIndex.trim().length() <= 0) {
            return excludeSet;
        }
        // Spaces around each index are trimmed, and duplicates fold into one entry. The first bad
        // index stops the parse with an exception.
        String[] indexAry = aExcludeIndex.split(",");
        for (String idx : indexAry) {
            Integer n = null;
            idx = idx.trim();
            if (null == (n = StringUtil.getIntegerValue(idx))) {
                throw new Exception("Invalid -x option value:" + idx + ". It must be integer.");
            } else if (n < 0) {
                // Zero passes this check, since only values below 0 are rejected.
                throw new Exception("Invalid -x option value:" + idx + ". It must be positive integer.");
            } else if (n >= aMaxIndex) {
                throw new Exception("Invalid -x option value:" + idx + ". Index is out of bound.");
            }
            excludeSet.add(n);
        }// for
        return excludeSet;
    }

    /**
     * Add an item to the entries as a JSON object with its class name, severity and value.
     */
    private static void addItemBean(JsonArray entries, ItemBean ib) {
        Gson gson = new Gson();
        JsonObject entry = new JsonObject();
        entry.addProperty("type", ib.getClass().getName());
        entry.addProperty("severity", ib.getSeverity().getName());
        // The whole bean is serialized, including the severity set by the caller.
        entry.add("value", gson.toJsonTree(ib));
        entries.add(entry);
    }

    /**
     * Collect all monitor items and check their states.
     * 
     * @param aExcludeIndex
     *            - The comma seperated string with format "index1,index2,index3,...index_n". If index equals one
     *            of values in the comma seperated string, the check result of this monitor item will not be
     *            counted in "Critical", "Warning", or "OK"
     * @param aFilterInactive
     *            If true, only the active monitor item will be checked. The others will be skipped.
     * @return Return a nagios status value to nagios server.<br>
     *         OK: The description and status of all monitor items.<br>
     *         UNKNOWN: If the exclude index is invalid.<br>
     *         WARNING: If there is no sensor data or any monitor items' status in WARNING.<br>
     *         CRITICAL: If any monitor items' status in CRITICAL.<br>
     */
    public static IPluginState checkAllInOne(IMonitorItem aMonitorItems, String aExcludeIndex, boolean aFilterInactive) {
        logger.debug("checkAllInOne with aExcludeIndex={}, aFilterInactive={}", aExcludeIndex, aFilterInactive);

        // Handling $ARG1$ in nagios checkcommands.
        if (null != aExcludeIndex && aExcludeIndex.equalsIgnoreCase("$ARG1$")) {
            // The literal "$ARG1$" means Nagios sent the macro without filling it in. It is
            // treated as "exclude nothing" instead of an invalid index.
            aExcludeIndex = null;
        }
        List<ItemBean> itemBeanList = aMonitorItems.getAllMonitorItems(true);
        Set<Integer> excludeSet = null;
        try {
            // Valid indexes run from 0 to the number of items minus 1, but they are matched
            // against each item's own index, not its position in the list. A bad value ends the
            // check as UNKNOWN, and the exception text becomes the output.
            excludeSet = HealthInfoUtil.createExcludeIndexSet(aExcludeIndex, itemBeanList.size());
        } catch (Exception e) {
            return HealthInfoUtil.createJsonPluginStateImpl(e.getMessage(), ExitCodeEnum.UNKNOWN);
        }
        int numOfExcluded = 0;// the number of sensors were excluded.
        logger.debug("Exclude set = {}", excludeSet);
        int nWarning = 0;
        int nCritical = 0;
        int count = 0;
        int numOfNoMonitored = 0;
        int numOfSkipPSItem = 0;
        StringBuilder MonitorSummary = new StringBuilder();
        // The item information in critical status.
        StringBuilder strCritical = new StringBuilder();
        // The item information in warning status.
        StringBuilder strWarning = new StringBuilder();

        JsonArray entryArr = new JsonArray();
        for (ItemBean item : itemBeanList) {

            // Unmonitored items are counted apart and do not add to "Excluded". Only the index
            // filter and the inactive filter below add to it.
            if (!item.isMonitored()) {
                numOfNoMonitored++;
                continue;
            }
            if (excludeSet.contains(item.getIndex())) {
                logger.debug("[{}]{} is in exlude set for user selected.", item.getIndex(), item.getName());
                numOfExcluded++;
                continue;
            }
            if (aFilterInactive && (item.getState() != 0)) {
                logger.debug("[{}]{} is in exlude set for the state != 0..", item.getIndex(), item.getName());
                numOfExcluded++;
                continue;
            }
            // if not built-in sensor, then it can be displayed only if it is a switch
            // if it is build-in, then it can be displayed alway
            if(!(item.isBuiltinSensor() || MonitorItemOperatorEnum.valueOf(item.getSensorType()).equals(MonitorItemOperatorEnum.SWITCH))){
                numOfSkipPSItem++;
                continue;
            }
            // Non-built-in names keep only the text before the first space, so "PS1 Status"
            // becomes "PS1". A name with no space is kept whole.
            String name=item.isBuiltinSensor() ? item.getName() : getNameSplitAtFirst(item.getName());
            switch (item.getState()) {
            case 1:
                strWarning.append(name).append("(").append(item.getDesc()).append("), ");
                nWarning++;
                item.setSeverity(SeverityEnum.WARNING);
                break;
            case 2:
                nCritical++;
                strCritical.append(name).append("(").append(item.getDesc()).append("), ");
                item.setSeverity(SeverityEnum.CRITICAL);
                break;
            default:
                // do nothing
            }
            // The severity must be set above before this call, because the item's severity is
            // written into the JSON entry here. Items in any state other than 1 or 2 keep the
            // severity they already had.
            HealthInfoUtil.addItemBean(entryArr, item);
            MonitorSummary.append(HealthOutputFormatter.toPerfFormat(item)).append(" ");
            count++;
        }

        String criticalMsg = "";
        String warningMsg = "";
        if (nCritical > 0) {
            criticalMsg = strCritical.toString();
            // Each entry above ends with ", ", so the last two characters are cut. For example
            // "FAN1(low), " becomes "FAN1(low)". The count check makes sure the buffer is not
            // empty first.
            criticalMsg = criticalMsg.substring(0, criticalMsg.length() - 2);
        }
        if (nWarning > 0) {
            warningMsg = strWarning.toString();
            warningMsg = warningMsg.substring(0, warningMsg.length() - 2);
        }

        // This also happens when every item was excluded, skipped or unmonitored. The result is
        // WARNING, even if no sensor is failing.
        if (0 == count) {
            return HealthInfoUtil.createJsonPluginStateImpl("No sensor data.", ExitCodeEnum.WARNING);
        } else {
            logger.debug("No monitored item num={}, skip PS item num={}", numOfNoMonitored, numOfSkipPSItem);
            // Anything that is neither warning nor critical is counted as OK. For example 10
            // checked, 2 critical and 1 warning gives OK: 7.
            String summary = HealthInfoUtil.generateSummaryResult(count, nCritical, nWarning, (count - nCritical
                    - nWarning), numOfExcluded, criticalMsg, warningMsg);
            ExitCodeEnum exitCodeEnum = HealthInfoUtil.getExitCodeByCheckResult(nCritical, nWarning);
            return HealthInfoUtil.createJsonPluginStateImpl(summary, MonitorSummary.toString(), entryArr, exitCodeEnum);
        }
    }
    
    /*
     * fetch the Names split with space
     */
    private static String getNameSplitAtFirst(String aName){
        String powerNameSplit[] = aName.split(" ");
        if (powerNameSplit.length>1){
            // Only the first part is kept. Later parts are dropped.
            aName=powerNameSplit[0];
        }
        return aName;
    }

    /**
     * Get definition of monitor items.
     * 
     * @return Return a nagios status value to nagios server. OK: Just return the definition in json string.<br>
     */
    public static IPluginState getDefinition(IMonitorItem aMonitorItems, String aIP, boolean aExcludeInactive) {
        JSONArray ServiceDefArray = getDefinitionJSON(aMonitorItems, aIP, aExcludeInactive, "ALL");
        return new PluginStateImpl(ExitCodeEnum.OK, ServiceDefArray.toString());
    }

    /**
     * Get definition array of monitor items.
     * 
     * @return Return a JSON array of monitor items, it is used to create service definition
     */
    public static JSONArray getDefinitionJSON(IMonitorItem aMonitorItems, String aIP, boolean aExcludeInactive, String aActionName) {

        JSONArray ServiceDefArray = new JSONArray();
        if (aMonitorItems == null) {
            return ServiceDefArray;
        }
        int numOfSkip = 0;
        for (ItemBean ib : aMonitorItems.getAllMonitorItems(true)) {
            // The arguments are wrapped in an array because there are more than two placeholders.
            logger.debug("item={},monitored={},state={}", new Object[]{ib.getName(), ib.isMonitored(), ib.getState()});

            if (!ib.isMonitored()) {
                numOfSkip++;
                continue;
            }
            if (aExcludeInactive && ib.getState() != 0) {
                numOfSkip++;
                continue;
            }
            // Create definition
            JSONObject serviceDef = new JSONObject();
            // The action name "ALL" maps to the "health_compare" template. Any other action name
            // is used as the template itself.
            serviceDef.put("use", "ALL".equals(aActionName) ? "health_compare" : aActionName);
            serviceDef.put("host_name", aIP);
            serviceDef.put("service_description", ib.getName());
            switch (MonitorItemOperatorEnum.valueOf(ib.getSensorType())) {
            case FAN:
                // for FAN, only the low limit is passed
                serviceDef.put("check_command", "jcheck_health!!a!" + ib.getIndex() + "!0!" + ib.getLowLimit());
                break;
            case TEMP:
                // for TEMP, only the high limit is passed
                serviceDef.put("check_command", "jcheck_health!!a!" + ib.getIndex() + "!" + ib.getHighLimit() + "!0");
                break;
            case VOLTAGE:
            case CURRENT:
            case POWER:
                // for VOLTAGE, CURRENT and POWER, both the high and the low limit are passed
                serviceDef.put("check_command", "jcheck_health!!a!" + ib.getIndex() + "!" + ib.getHighLimit() + "!" + ib.getLowLimit());
                break;
            case SWITCH:
                serviceDef.put("check_command", "jcheck_health!!a!" + ib.getIndex() + "!0!0");
                break;

            // Other sensor types get a definition with no check_command.
            default:
                break;
            }// switch
            serviceDef.put("check_interval", 60);
            serviceDef.put("retry_interval", 1);
            serviceDef.put("check_period", "24x7");
            serviceDef.put("notifications_enabled", 1);
            serviceDef.put("notification_interval", 120);
            serviceDef.put("notification_period", "24x7");
            serviceDef.put("notification_options", "w,u,c,r,f");
            serviceDef.put("contacts", "admin");
            serviceDef.put("contact_groups", "admins");
            ServiceDefArray.add(serviceDef);
        }// for
        logger.debug("Skip sensor num={}", numOfSkip);
        return ServiceDefArray;
    }

    /**
     * get detail of sensor
     * 
     * @return Return a nagios status value to nagios server, with the state of the sensor.
     */
    public static IPluginState checkMonitorItem(IMonitorItem aMonitorItemDao, String aTypeArg, int aIndex, boolean aCSV) {
        return HealthInfoUtil.checkMonitorItem(aMonitorItemDao, aTypeArg, aIndex, null, null, aCSV);
    }

    public static IPluginState checkMonitorItem(IMonitorItem aMonitorItemDao, String aTypeArg, int aIndex, Double aHigh, Double aLow, boolean aCSV) {
        try {
            boolean isCustomizeThreshold = aHigh != null || aLow != null;
            logger.debug("Check monitor item with threshold: high={}, low={}", aHigh, aLow);
            ItemBean ib = !isCustomizeThreshold ? aMonitorItemDao.getMonitorItem(aTypeArg, aIndex) : aMonitorItemDao
                    .getMonitorItem(aTypeArg, aIndex, aHigh, aLow);
            if (ib == null) {
                // A sensor that cannot be found is reported as CRITICAL, while an exception is
                // reported as UNKNOWN.
                return new PluginStateImpl(ExitCodeEnum.CRITICAL, String.format(
                        "Can't find the sensor with type[%s] and index[%d].", aTypeArg, aIndex));
            }
            // An unmonitored item checked with default thresholds is reported as OK. With custom
            // thresholds, its real state is kept.
            if (!ib.isMonitored() && !isCustomizeThreshold) {
                ib.setState(0);
            }
            String message = aCSV ? HealthOutputFormatter.toCSVFormat(ib, aIndex, '!') : HealthOutputFormatter
                    .toSingleItemFormat(ib, aIndex, isCustomizeThreshold);
            // The item state becomes the exit code directly, so state 1 gives WARNING and state 2
            // gives CRITICAL.
            return new PluginStateImpl(ExitCodeEnum.valueOf(ib.getState()), message);

        } catch (Exception e) {
            return new PluginStateImpl(ExitCodeEnum.UNKNOWN, e.getMessage());
        }
    }

    /**
     * This function checks all the monitor items, but it does not collect the performance data.
     * 
     * @param aMonitorItem
     *            The dao bean of IMonitorItem
     * @return Return a nagios status value to nagios server.<br>
     *         CRITICAL + "error message" - if the monitor items can't be fetched<br>
     *         Otherwise the state by the check result and the summary
     *         "Checked: x, Critical: y, Warning: z, OK: i; Critical items: ...; Warning items: ..."<br>
     */
    public static IPluginState checkMonitorItemsReading(IMonitorItem aMonitorItem, String typeArgs) {

        int totalCount = 0;
        int critialCount = 0;
        int warningCount = 0;
        int okCount = 0;
        StringBuffer criticalSB = new StringBuffer();
        StringBuffer warningSB = new StringBuffer();

        List<ItemBean> ibList = null;
        try {
            ibList = aMonitorItem.getMonitorItemsForCheck(typeArgs);
        } catch (Exception e) {
            // If the items cannot be fetched, the result is CRITICAL, not UNKNOWN.
            return new PluginStateImpl(ExitCodeEnum.CRITICAL, e.getMessage());
        }

        for (ItemBean ib : ibList) {
            if (!ib.isMonitored()) {
                continue;
            }
            totalCount++;
            switch (ib.getState()) {
            case 0:
                okCount++;
                break;
            case 1:
                // A comma is added only between items, so this list needs no trimming, unlike the
                // one in checkAllInOne.
                if (warningCount != 0) {
                    warningSB.append(",");
                }
                warningSB.append(HealthOutputFormatter.toSummaryItemFormt(ib));
                warningCount++;
                break;
            case 2:
                if (critialCount != 0) {
                    criticalSB.append(",");
                }
                criticalSB.append(HealthOutputFormatter.toSummaryItemFormt(ib));
                critialCount++;
                break;
            default:
                break;

            }
        }

        // The excluded count is 0 here, so "Excluded" never appears in this summary.
        String summaryMsg = HealthInfoUtil.generateSummaryResult(totalCount, critialCount, warningCount, okCount, 0,
                criticalSB.toString(), warningSB.toString());

        ExitCodeEnum exitCodeEnum = HealthInfoUtil.getExitCodeByCheckResult(critialCount, warningCount);

        return new PluginStateImpl(exitCodeEnum, summaryMsg);
    }

    /**
     * Get the exit code: CRITICAL if any critical item, else WARNING if any warning item, else OK.
     */
    private static ExitCodeEnum getExitCodeByCheckResult(int critialCount, int warningCount) {

        ExitCodeEnum exitCodeEnum = ExitCodeEnum.OK;
        // Critical wins over warning, so one critical item gives CRITICAL whatever the warning
        // count is.
        if (critialCount > 0) {
            exitCodeEnum = ExitCodeEnum.CRITICAL;
        } else if (warningCount > 0) {
            exitCodeEnum = ExitCodeEnum.WARNING;
        }
        return exitCodeEnum;
    }

    /**
     * Generate a general summary.
     * 
     * @param totalCount
     *            the number of sensor checked.
     * @param critialCount
     *            the number of sensor reached to critical status.
     * @param warningCount
     *            the number of sensor reached to warning status.
     * @param okCount
     *            the number of sensosr reached to OK status.
     * @param numOfExcluded
     *            the number of sensors were excluded.
     * @param criticalSB
     *            names of sensor in critical status
     * @param warningSB
     *            names of sensor in warning status
     * @return the summary message
     */
    private static String generateSummaryResult(int totalCount, int critialCount, int warningCount, int okCount,
            int numOfExcluded, String criticalSB, String warningSB) {

        StringBuffer summaryMsg = new StringBuffer();
        // With 1 excluded, 5 checked, 1 critical, 0 warning and 4 OK, the result is "Excluded: 1,
        // Checked: 5, Critical: 1, OK: 4; Critical items: X. ". Zero counts for critical and
        // warning are left out, but OK is always shown.
        if (numOfExcluded > 0) {
            summaryMsg.append("Excluded: ").append(numOfExcluded).append(", ");
        }
        summaryMsg.append("Checked: ").append(totalCount);
        if (critialCount > 0) {
            summaryMsg.append(", Critical: ").append(critialCount);
        }
        if (warningCount > 0) {
            summaryMsg.append(", Warning: ").append(warningCount);
        }
        summaryMsg.append(", OK: ").append(okCount);

        if (critialCount > 0) {
            summaryMsg.append("; Critical items: ");
            criticalSB = criticalSB.trim();
            summaryMsg.append(criticalSB);
        }
        if (warningCount > 0) {
            summaryMsg.append("; Warning items: ");
            warningSB = warningSB.trim();
            summaryMsg.append(warningSB);
        }
        summaryMsg.append(". ");
        return summaryMsg.toString();
    }

    /**
     * Reset the switch through the DAO. A failure is logged and returned as WARNING, not CRITICAL.
     */
    public static IPluginState resetSwitch(IMonitorItem aMonitorItem) {
        try {
            aMonitorItem.reset();
            // Both messages always name the chassis intrusion switch.
            return new PluginStateImpl(ExitCodeEnum.OK, "Switch [Chassis Intrusion] is reset successfully.");
        } catch (Exception ex) {
            logger.error("Reset switch failed.", ex);
            return new PluginStateImpl(ExitCodeEnum.WARNING, "Failed to reset switch [Chassis Intrusion]. (" + ex.getMessage()
                    + ")");
        }
    }

    /**
     * Create a JSON plugin state with only the output.
     */
    private static IPluginState createJsonPluginStateImpl(String output, ExitCodeEnum exitCode) {
        // There is no perfData or entries here, so only id and output go into the JSON.
        return HealthInfoUtil.createJsonPluginStateImpl(output, null, null, exitCode);
    }

    /**
     * Create a JSON plugin state; null parts are left out.
     */
    private static IPluginState createJsonPluginStateImpl(String output, String perfData, JsonArray entriesJArr,
            ExitCodeEnum exitCode) {
        JsonObject notes = new JsonObject();
        // Every state built here gets a fresh id, even when only the output is set.
        notes.addProperty("id", UniqueIdUtil.getLongId());
        if (output != null) {
            notes.addProperty("output", output);
        }
        if (perfData != null) {
            notes.addProperty("perfData", perfData);
        }
        if (entriesJArr != null) {
            notes.add("entries", entriesJArr);
        }

        IPluginState state = new JsonPluginStateImpl(notes.toString());
        // A null exit code leaves the JSON state's own exit code unchanged.
        if (exitCode != null) {
            state.setExitCode(exitCode);
        }
        return state;
    }
}
