/*
 * Parses the raw bytes of a BIOS event log into DMIEventLog records and offers filters over lists
 * of records. parseLog walks the variable-length records and decodes each one's timestamp and read
 * flag. It then builds each record's handler text through getHandle. getHandle reads the board
 * model, picks a log data decoder and appends the decoded text to the record's hex bytes after an
 * '@'. createDMIEventLog rebuilds a record from comma-separated text, and the two filters select
 * by type or by date range and sort by date.
 */
package com.velvera.ssm.sysinfo.element.bioslog.impl;

import com.velvera.ssm.common.ByteUtil;
import com.velvera.ssm.common.StringUtil;
import com.velvera.ssm.common.bioslog.DMIEventLog;
import com.velvera.ssm.common.bioslog.LogErrorTypeEnum;
import com.velvera.ssm.sysinfo.cli.SysInfoNameEnum;
import com.velvera.ssm.sysinfo.core.IElement;
import com.velvera.ssm.sysinfo.core.OSPlatform;
import com.velvera.ssm.sysinfo.element.baseboard.BoardIdReaderFactory;
import com.velvera.ssm.sysinfo.element.baseboard.impl.Baseboard;
import com.velvera.ssm.sysinfo.smbios.ISmBiosProvider;
import com.velvera.ssm.sysinfo.smbios.ISmBiosTable;
import com.velvera.ssm.sysinfo.smbios.platform.SystemSmBiosProvider;
import com.velvera.ssm.sysinfo.smbios.table.Type11;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Objects;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Parses and filters DMI event logs.
 */
public class DMIEventLogMgr
{
    private Logger logger = LoggerFactory.getLogger(DMIEventLogMgr.class);
    /**
     * The minimum of 8 bytes covers the type, the length and the six timestamp bytes; a record
     * shorter than 8 or longer than 40 bytes stops parsing.
     */
    private static short REQUIRED_LOG_LEN = 8;
    private static short MAX_LOG_LEN = 40;
    private static char SPLIT_CHAR = '@';
    private static String CUSTIMIZED_MB_NAME = "H8DM8-2";
    private static DMIEventLogMgr mInstance = null;

    private DMIEventLogMgr()
    {
    }

    /**
     * Creates the shared instance on the first call and returns that same instance afterwards.
     */
    public static DMIEventLogMgr getInstance()
    {
        if (null == mInstance) {
            mInstance = new DMIEventLogMgr();
        }
        return mInstance;
    }

    /**
     * Parses event logs from the representation of event log data.
     *
     * @param  aLogDataBlock
     * @return
     */
    public List<DMIEventLog> parseLog(byte[] aLogDataBlock)
    {
        logger.debug("Starting to parse BIOS logs, len = {}", aLogDataBlock.length);
        List<DMIEventLog> logs = new ArrayList<DMIEventLog>();
        DMIEventLog log = null;
        StringBuilder date = new StringBuilder();
        StringBuilder time = new StringBuilder();
        int j = 0;
        for (int i = 0; i < aLogDataBlock.length; i += j) {
            // Byte 1 is the length of the log
            // Bit 7 is the read status
            // Bits 6:0 are the length
            int tmpIdx = i + 1;
            // This length is also the step to the next record, so the check below is what keeps
            // the loop advancing and keeps the timestamp reads inside the record.
            j = aLogDataBlock[tmpIdx] & 0x7F;
            logger.debug("log length = {}", j);
            // filter the wrong length value.
            if (j < REQUIRED_LOG_LEN || j > MAX_LOG_LEN) {
                // The first bad length ends the whole walk, so no records after it are read.
                break;
            }
            // Records of the NULL type produce no entry but are still stepped over by their
            // length.
            if (LogErrorTypeEnum.valueOf(aLogDataBlock[i]) != LogErrorTypeEnum.NULL) {
                log = new DMIEventLog();
                // set log type
                log.setLogErrorTypeEnum(LogErrorTypeEnum.valueOf(aLogDataBlock[i]));
                debug(aLogDataBlock, i);
                // load log year, month, day
                date.append("20");
                // Each timestamp byte is appended as its hex text; for example, bytes 5 to 7 of
                // 0x13, 0x45 and 0x09 give the time 13:45:09.00.
                date.append(ByteUtil.toHexString(aLogDataBlock[i + 2]));
                date.append("-");
                date.append(ByteUtil.toHexString(aLogDataBlock[i + 3]));
                date.append("-");
                date.append(ByteUtil.toHexString(aLogDataBlock[i + 4]));
                // load log hour, minute, second
                time.append(ByteUtil.toHexString(aLogDataBlock[i + 5]));
                time.append(":");
                time.append(ByteUtil.toHexString(aLogDataBlock[i + 6]));
                time.append(":");
                time.append(ByteUtil.toHexString(aLogDataBlock[i + 7]));
                time.append(".00");
                log.setLogDate(date + " " + time);
                // log read status
                log.setIsRead(isRead(aLogDataBlock[i + 1]));
                log.setHandler(getHandle(aLogDataBlock, i, j));
                logs.add(log);
                // Fresh builders are needed for each record so that one record's text does not
                // carry into the next.
                date = new StringBuilder();
                time = new StringBuilder();
            }
        }
        return logs;
    }

    private void debug(byte[] aLogDataBlock, int aIdx)
    {
        int length = aLogDataBlock[aIdx + 1] & 0x7F;
        int end = (aIdx + length >= aLogDataBlock.length) ? aLogDataBlock.length : (aIdx + length);
        logger.debug("=======================================");
        logger.debug("error type = {}", LogErrorTypeEnum.valueOf(aLogDataBlock[aIdx]));
        logger.debug("data length = {}", length);
        logger.debug("read status = {}", isRead(aLogDataBlock[aIdx + 1]));
        for (int i = aIdx; i < end; i++) {
            logger.debug("aPtr.getByte({}) = {}", i, ByteUtil.toHexString(aLogDataBlock[i]));
        }
        logger.debug("=======================================");
    }

    private String getHandle(byte[] aLogDataBlock, int aIdx, int aLogLength)
    {
        int logType = aLogDataBlock[aIdx];
        String data = "000000000000";
        // The upper-cased board model chooses both the decoder and the DIMM-name mapping. With no
        // baseboard element it stays empty and the generic decoder is used.
        IElement element = OSPlatform.getDefaultSysInfoFactory().getObject(SysInfoNameEnum.baseboard).getFirst();
        String mbName = "";
        if (null != element) {
            Baseboard mb = (Baseboard)element;
            mbName = mb.getModel().toUpperCase(Locale.ENGLISH);
        }
        // A record of exactly 8 bytes carries no data bytes, so the all-zero default is decoded
        // instead.
        if (aLogLength > REQUIRED_LOG_LEN) {
            data = getGenericHandle(aLogDataBlock, aIdx, mbName);
        }
        logger.debug("BIOS log data: {}", data);
        // ECC logs of length 15 carry the handle in the middle of the data.
        boolean isNewRule = isNewRule(aLogLength, logType, data);
        if (isNewRule && (data.length() == 12)) {
            // Keeps only bytes 11 and 10 behind the no-DIMM marker so that the decoder resolves by
            // handle. For example, byte 11 = 0x00 and byte 10 = 0x2A give FFFFFFFF002A, and handle
            // 42 is looked up.
            data = StringUtil.apendStrings("FFFFFFFF", data.substring(6, 10));
        }
        AbstractLogDataDecoder decoder = null;
        if (CUSTIMIZED_MB_NAME.equals(mbName.trim())) {
            decoder = new H8DM8LogDecoder();
        } else {
            decoder = new GenericLogDecoder();
        }
        String handleString = decoder.getHandleString(logType, data, mbName.trim());
        // If the handle lookup reported NA, the record is decoded again from its full six-byte
        // data. That second pass takes the DIMM path unless its first 8 characters are FFFFFFFF.
        if (handleString.contains("NA") && isNewRule) {
            // Gets back generic handle.
            data = getGenericHandle(aLogDataBlock, aIdx, mbName);
            handleString = decoder.getHandleString(logType, data, mbName.trim());
        }
        return appendLogData(aLogDataBlock, aIdx, aLogLength, handleString);
    }

    private boolean isNewRule(int aLogLength, int aLogType, String data)
    {
        // Characters 10 and 11 of the 12-character data are byte 8 of the record. The rule
        // therefore applies to type 1 or 2 records of length 15 whose byte 8 is 0x03.
        boolean isNewRule = ((aLogType == 1) || (aLogType == 2)) && (aLogLength == 15)
                && data.substring(10, 12).equals("03");
        return isNewRule;
    }

    private String appendLogData(byte[] aLogDataBlock, int aIdx, int aLogLength, String aHandleString)
    {
        // Clamps the end to the block end so that a record running past it is cut short. The
        // result is the record's hex bytes, then '@', then the decoded text.
        int end = ((aIdx + aLogLength) > (aLogDataBlock.length)) ? (aLogDataBlock.length) : (aIdx + aLogLength);
        StringBuffer logDataSb = new StringBuffer();
        for (int i = aIdx; i < end; i++) {
            logDataSb.append(ByteUtil.toHexString(aLogDataBlock[i]));
        }
        logDataSb.append(SPLIT_CHAR);
        logDataSb.append(aHandleString);
        return logDataSb.toString();
    }

    private boolean isPurley()
    {
        ISmBiosProvider smBios = SystemSmBiosProvider.getInstance();
        List<ISmBiosTable> dmiType11 = smBios.getTablesByType(11);
        if (0 == dmiType11.size()) {
            return false;
        }
        Type11 type11 = (Type11)dmiType11.get(0);
        boolean isPurley = (0 < type11.getOEMStrings().length)
                ? type11.getOEMStrings()[0].toLowerCase(Locale.ENGLISH).contains("purley") : false;
        return isPurley;
    }

    private boolean isBrickland(String aMBName)
    {
        // Only X10Q and X10DBT boards are checked, and then only when the board ID read from the
        // system is one of the listed values; a missing ID gives false.
        if (aMBName.startsWith("X10Q") || aMBName.startsWith("X10DBT")) {
            String mb = BoardIdReaderFactory.find();
            if (null == mb) {
                return false;
            }
            if (mb.equals("0832") || mb.equals("0726") || mb.equals("0853") || mb.equals("083A")) {
                return true;
            }
        }
        return false;
    }

    /**
     * Builds the handle or DIMM data string from the log bytes after the header.
     */
    private String getGenericHandle(byte[] aLogDataBlock, int i, String aMBName)
    {
        // Reading byte 13 needs i + 13 to lie inside the block; otherwise the shorter 8-character
        // handle form is returned.
        if ((i + 13) >= aLogDataBlock.length) {
            // Only the handle bytes 11 to 8 are used.
            String handleNum = ByteUtil.toHexString(
                    new byte[] {
                            aLogDataBlock[i + 11], aLogDataBlock[i + 10], aLogDataBlock[i + 9], aLogDataBlock[i + 8]
                    });
            return handleNum;
        }
        // Brickland boards use only the low nibble of byte 12.
        byte byte12ForChannel = isBrickland(aMBName) ? (byte)(aLogDataBlock[i + 12] & 0x0F)
                : aLogDataBlock[i + 12];
        // Bytes are emitted from the highest offset down, 13 to 8, giving 12 characters. The
        // decoder takes the first 8 of these as DIMM data and the last 8 as handle data.
        String dimmInfo = ByteUtil.toHexString(
                new byte[] {
                        aLogDataBlock[i + 13], byte12ForChannel, aLogDataBlock[i + 11], aLogDataBlock[i + 10],
                        aLogDataBlock[i + 9], aLogDataBlock[i + 8]
        });
        return dimmInfo;
    }

    private boolean isRead(byte aByte)
    {
        // The byte is sign-extended, so bit 8 of the int copies bit 7 of the byte. For example,
        // 0x8F becomes 0xFFFFFF8F, bit 8 is 1 and the record counts as unread, while 0x0F gives 0
        // and the record counts as read.
        int i = aByte;
        i = (byte)((i >>> 8) & 1);
        if (0 == i) {
            return true;
        }
        return false;
    }

    public DMIEventLog createDMIEventLog(String aLog)
    {
        DMIEventLog eventLog = null;
        // Expects the date, time and type separated by commas, with any further text kept whole as
        // the handler. Fewer than three fields logs a warning and returns null.
        String[] vals = aLog.split(",");
        if (3 == vals.length) {
            eventLog = new DMIEventLog();
            eventLog.setLogDate(vals[0].trim() + " " + vals[1].trim());
            eventLog.setLogErrorTypeEnum(LogErrorTypeEnum.parseString(vals[2].trim()));
            eventLog.setHandler("");
        } else if (3 < vals.length) {
            eventLog = new DMIEventLog();
            eventLog.setLogDate(vals[0].trim() + " " + vals[1].trim());
            eventLog.setLogErrorTypeEnum(LogErrorTypeEnum.parseString(vals[2].trim()));
            // Cuts from the type text to the comma after it, so commas inside the handler survive;
            // for example, D, T, TYPE, a,b gives the handler " a,b" with its leading space.
            String fromErrorType = aLog.substring(aLog.indexOf(vals[2]));
            String handler = fromErrorType.substring(fromErrorType.indexOf(",") + 1);
            eventLog.setHandler(handler);
        } else {
            logger.warn("Fails to parse event log = {}. The format is wrong.", aLog);
        }
        return eventLog;
    }

    public List<DMIEventLog> getDMIEventLogByType(List<DMIEventLog> aLogs, LogErrorTypeEnum aType)
    {
        List<DMIEventLog> result = new ArrayList<DMIEventLog>();
        if (null == aLogs) {
            return result;
        }
        for (DMIEventLog log : aLogs) {
            // Types are compared by identity, and the result is sorted with LogDateComparator; a
            // null list gives an empty result.
            if (log.getLogErrorTypeEnum() == aType) {
                result.add(log);
            }
        }
        Collections.sort(result, new LogDateComparator());
        return result;
    }

    public List<DMIEventLog> getDMIEventLogByDateRange(List<DMIEventLog> aLogs, Date aBeginDate, Date aEndDate)
    {
        List<DMIEventLog> result = new ArrayList<DMIEventLog>();
        if (null == aLogs) {
            return result;
        }
        Date logDate = null;
        for (DMIEventLog log : aLogs) {
            logDate = log.getLogDate();
            Objects.requireNonNull(logDate, "Log date should not be null.");
            // Both bounds are exclusive, so a log dated exactly at aBeginDate or aEndDate is left
            // out; a log with no date throws NullPointerException.
            if (logDate.after(aBeginDate) && logDate.before(aEndDate)) {
                result.add(log);
            }
        }
        Collections.sort(result, new LogDateComparator());
        return result;
    }
}
