/*
 * Collects block devices, mounted filesystems and swap partitions in one shell run and flattens
 * them into seven-cell rows: name, type, size, used, available, use percentage and mount point.
 * The script captures lsblk -l, df -T and swapon -s and prints them joined by a delimiter of ten
 * equals signs, which parse splits back into three sections. lsblk names become regular
 * expressions that decide when a df row replaces an earlier row for the same device. df rows fill
 * cellsMap, and swapon rows overwrite entries with the same name. driveList and cellsMap are
 * instance fields that are never cleared, so each parse builds on what earlier calls on the same
 * object left behind.
 */
package com.velvera.ssm.sysinfo.command.impl;

import com.velvera.ssm.common.StringUtil;
import com.velvera.ssm.exception.UnhandledException;
import com.velvera.ssm.sysinfo.command.ICommand;
import com.velvera.ssm.sysinfo.command.IParseStrategy;
import com.velvera.ssm.sysinfo.util.CommandShell;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.SortedSet;
import java.util.StringTokenizer;
import java.util.TreeSet;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class CompositeDfCmd implements ICommand {

    private static Logger logger = LoggerFactory.getLogger(DfCmd.class);

    /**
     * Matches the seven columns of df -T output; a line split into fewer fields is treated as
     * wrapped.
     */
    public static final int CMD_RESULT_COUNT = 7;
    /**
     * Joined in front of a bare name to form a pattern; for "sda1" the pattern matches both
     * /dev/sda1 and /dev/mapper/sda1.
     */
    private static final String DRIVE_PREFIX = "/dev/([^/ ]*/)*";
    private static final String LINE_SEPARATOR = "\n";
    private static final String DEVICE_DELIMITER = "\\s+";
    private static final String CMD_RESULT_DELIMITER = "==========";

    private List<String> driveList = new ArrayList<>();
    /**
     * Maps a device name to its row cells; keys are sorted only when toCellList flattens them.
     */
    private Map<String, List<String>> cellsMap = new HashMap<>();

    @Override
    public void setArgument(String ... aArgs) {
        // Does nothing.
    }

    @Override
    public String getCommand() {
        return "lsblk=`lsblk -l`" +";"
                + "df=`df -T`" +";"
                + "swapon=`swapon -s`" +";"
                + "echo \"$lsblk"+CMD_RESULT_DELIMITER+"$df"+CMD_RESULT_DELIMITER+"$swapon\";";
    }

    @Override
    public String execute() {
        // LANG=C is placed ahead of the script so the tools run in the C locale.
        String[] snCmd = { "/bin/sh", "-c",  "LANG=C " + getCommand() };
        return CommandShell.execute(snCmd);
    }

    @Override
    public Object parse(String aContent) {
        logger.debug("cmd = {}", getCommand());
        logger.debug("content = \n{}", aContent);

        // The -1 limit keeps trailing empty sections, so an empty swapon output still leaves three
        // elements.
        String [] contentArray =  aContent.split(CMD_RESULT_DELIMITER, -1);
        List<String> cells = new LinkedList<>();

        // Order matters: lsblk must fill driveList before df consults it, and swapon runs last so
        // its rows replace df rows of the same name. Any exception, such as a missing section or a
        // non-numeric swap size, is swallowed, and the empty list is returned.
        try {
            cells = this.parseLsblkCmdResult(contentArray[0])
                        .parseDfCmdResult(contentArray[1])
                        .parseSwaponCmdResult(contentArray[2])
                        .toCellList();
        }
        catch(Exception e) {
           // Does nothing
        }

        return cells;
    }

    private CompositeDfCmd parseLsblkCmdResult(String aContent) {
        StringTokenizer st = new StringTokenizer(aContent, LINE_SEPARATOR);
        if (st.hasMoreTokens()) {
            st.nextToken(); //skip the row of header
        }
        String token = null;
        while(st.hasMoreTokens()) {
            token = st.nextToken();
            String [] tokenList = token.split(DEVICE_DELIMITER);
            driveList.add(StringUtil.apendStrings(DRIVE_PREFIX, tokenList[0]));
            // Text in parentheses in the second column, when present, becomes a second pattern.
            Matcher matcher = Pattern.compile("\\((.+)\\)").matcher(tokenList[1]);
            if(matcher.find()){
                driveList.add(StringUtil.apendStrings(DRIVE_PREFIX, matcher.group(1)));
            }
        }
        return this;
    }

    private CompositeDfCmd parseSwaponCmdResult(String aContent) {
        StringTokenizer st = new StringTokenizer(aContent, LINE_SEPARATOR);
        String token = null;
        if (st.hasMoreTokens()) {
            st.nextToken(); //skip the row of header
        }
        while (st.hasMoreTokens()) {
           List<String> cells = new ArrayList<>();
           token = st.nextToken();
           String [] matches = token.split(DEVICE_DELIMITER);
           // Only lines of type partition are kept; other swap types are skipped.
           if(matches[1].equalsIgnoreCase("partition")) {
               cells.add(matches[0]);                                                                   // device name
               cells.add("swap");                                                                       // fs type
               cells.add(matches[2]);                                                                   // total size
               cells.add(matches[3]);                                                                   // used
               // Available space is size minus used, so 2097148 and 1024 give 2096124.
               // Integer.valueOf throws on values that are not whole numbers.
               cells.add(String.valueOf(Integer.valueOf(matches[2])-Integer.valueOf(matches[3])));      // available
               cells.add("");                                                                           // use percentage
               cells.add("");                                                                           // mount point
               cellsMap.put(matches[0], cells);
           }
        }
        return this;
    }

    private CompositeDfCmd parseDfCmdResult(String aContent) {
        StringTokenizer st = new StringTokenizer(aContent, LINE_SEPARATOR);

        String token = null;
        String str1 = null;
        String str2 = null;

        if (st.hasMoreTokens()) {
            st.nextToken(); // Skip the row of header
        }

        boolean isContentBreak = false;
        while (st.hasMoreTokens()) {

            List<String> cells = new ArrayList<>();

            // A line with fewer than seven fields is held and joined with the next one, which
            // covers df printing a long device name on its own line.
            if (isContentBreak == true) {
                token = StringUtil.apendStrings(token, st.nextToken());
                isContentBreak = false;
            } else {
                token = st.nextToken();
            }
            if (token.split(DEVICE_DELIMITER).length < CMD_RESULT_COUNT) {
                isContentBreak = true;
                continue;
            }

            // Splits at the first '%'. For "/dev/sda1 ext4 100 50 50 50% /", str1 ends with the 50
            // and str2 is " /", giving six cells plus the mount point.
            if (-1 != token.indexOf("%")) {
                str1 = token.substring(0, token.indexOf("%"));
                str2 = token.substring(token.indexOf("%") + 1);
            } else {
                 str1 = token;
            }

            String[] matches = str1.split(DEVICE_DELIMITER);
            String deviceName = matches[0];
            // A name that matches an lsblk pattern gets a fresh row that replaces any earlier one.
            // Other names start a row once and then reuse it, so a name like tmpfs seen twice
            // appends a second set of seven cells to the same entry.
            if(driveList.stream().filter(d -> deviceName.matches(d)).findAny().isPresent()) {
                //flush the lsblk result into cache
                cellsMap.put(deviceName, cells);
            }
            else if (null == cellsMap.get(deviceName)) {
                cellsMap.put(deviceName, cells);
            }
            else {
                cells = cellsMap.get(deviceName);
            }

            for (String value: matches) {
                cells.add(value.trim());
            }

            if (-1 != token.indexOf("%")) {
                cells.add(str2.trim());
            }
        }
        return this;
    }

    private List<String> toCellList() {
        List<String> cells = new ArrayList<>();
        // TreeSet orders keys by natural String order, so /dev/sda1 comes before tmpfs in the flat
        // list.
        SortedSet<String> keys = new TreeSet<String>(cellsMap.keySet());
        keys.stream().forEach((key) -> {
            cells.addAll(cellsMap.get(key));
        });
        return cells;
    }

    @Override
    public boolean add(ICommand aCommand) {
        throw new UnhandledException("Not supported.");
    }

    @Override
    public boolean remove(ICommand aCommand) {
        throw new UnhandledException("Not supported.");
    }

    @Override
    public Object parse(String aContent, IParseStrategy aStrategy) {
        if (null == aStrategy) {
            return this.parse(aContent);
        } else {
            throw new UnhandledException("Not supported.");
        }
    }
}
