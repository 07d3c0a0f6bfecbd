/*
 * Lists Linux processes by running ps for the user, pid, priority and command columns and joining
 * each pid with CPU times read from /proc/<pid>/stat. getRecords first derives mBaseTime, the
 * number of 100-nanosecond units in one clock tick, and then execute parses the ps text.
 * getPidTimeMap supplies user and kernel times in ticks for each pid, and convertJiffyTo100NanoSec
 * scales them by mBaseTime. setAllProcessTimes lets the /proc times be supplied instead of
 * queried.
 */
package com.velvera.ssm.sysinfo.element.process.impl;

import com.velvera.ssm.common.Pair;
import com.velvera.ssm.sysinfo.command.ICommandParser;
import com.velvera.ssm.sysinfo.util.CommandShell;

import java.math.BigDecimal;
import java.util.Hashtable;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * This implementation extends from {@link AbstractProcessInfo}. <br>
 * The execution of the implementation uses the command: {@code ps}.
 * 
 */
public class LinuxProcessInfo extends AbstractProcessInfo implements ICommandParser {

    private Logger logger = LoggerFactory.getLogger(LinuxProcessInfo.class);

    /**
     * Ten million 100-nanosecond units make one second; this default stays in place if the clock
     * tick query fails.
     */
    private BigDecimal mBaseTime = new BigDecimal(10000000);

    private String mAllProcessTimes = null;

    public String[][] getRecords() {
        String[][] _result = new String[0][];

        //
        // The time unit of /proc/<pid>/stat is jiffy, We need to know clock ticks per second of system.
        //
        try {
            BigDecimal _clkTick = getClockTicks();
            // With CLK_TCK 100 this gives 100000, so one tick is 100000 units of 100 ns, i.e. 10
            // ms. BigDecimal.divide throws when the quotient does not terminate, as with 3, and
            // that exception is caught below like a failed or non-numeric query.
            mBaseTime = new BigDecimal(10000000).divide(_clkTick);
        } catch (Exception ex) {
            logger.warn("Fails to get clock ticks per seconds.", ex);
        }

        String[] _mainCommand = { "/bin/sh", "-c", "ps -eo user,pid,stime,time,priority,ucmd,cmd" };

        String _strAllProcesses = CommandShell.execute(_mainCommand);

        if (null == _strAllProcesses || _strAllProcesses.equals("")) {
            return _result;
        }

        _result = execute(_strAllProcesses);

        return _result;
    }

    public String[][] execute(String aContent) {
        List<String[]> _result = new LinkedList<String[]>();

        StringTokenizer _st = new StringTokenizer(aContent, "\n");

        if (_st.hasMoreTokens()) {
            _st.nextToken(); // to skip the description line
        }

        String _strTemp = null;
        String _pid = "";
        String _prioritytime = null;
        String _useCycletime = null;
        String _priority = "";
        String _ucmd = "";
        String _cmd = "";
        String _userName = "";
        String[] _values = null;
        StringBuffer _sbCmd = null;

        Pair<BigDecimal, BigDecimal> _time = null;

        // The /proc times come from a separate query made after the ps run; a pid missing from the
        // map gets empty time fields.
        Map<String, Pair<BigDecimal, BigDecimal>> _pidTimeMap = getPidTimeMap();

        while (_st.hasMoreTokens()) {
            _strTemp = _st.nextToken();
            if (_st.hasMoreTokens()) {
                StringTokenizer _st1 = new StringTokenizer(_strTemp);

                if (_st1.hasMoreTokens()) {
                    _userName = _st1.nextToken(); // user
                }

                if (_st1.hasMoreTokens()) {
                    _pid = _st1.nextToken(); // pid
                }

                if (null != _pidTimeMap.get(_pid)) {
                    _time = convertJiffyTo100NanoSec(_pid, _pidTimeMap);
                    _useCycletime = _time.getFirst().toPlainString();
                    _prioritytime = _time.getSecond().toPlainString();
                } else {
                    _useCycletime = "";
                    _prioritytime = "";
                }

                // Parse stime and time
                if (_st1.hasMoreTokens()) {
                    _st1.nextToken(); // stime
                }
                if (_st1.hasMoreTokens()) {
                    _st1.nextToken(); // time
                }

                if (_st1.hasMoreTokens()) {
                    _priority = _st1.nextToken(); // PRI
                }

                if (_st1.hasMoreTokens()) {
                    _ucmd = _st1.nextToken(); // UCMD
                }

                // All remaining tokens form the full command line, rejoined with single spaces, so
                // runs of whitespace inside the arguments collapse to one space.
                if (_st1.hasMoreTokens()) {
                    _sbCmd = new StringBuffer();
                    while (_st1.hasMoreTokens()) {
                        if (_sbCmd.length() > 0) {
                            _sbCmd.append(' ');
                        }
                        _sbCmd.append(_st1.nextToken());
                    }
                    _cmd = _sbCmd.toString();
                }

                // The positions match the Windows fields Caption, ExecutablePath, KernelModeTime,
                // UserModeTime, Priority and ProcessId, with the user name last.
                _values = new String[] { _ucmd, _cmd, _prioritytime, _useCycletime, _priority, _pid, _userName };
                combineResult(_result, _values);
            }
        }

        logger.debug("{} process found.", _result.size());
        return _result.toArray(new String[_result.size()][]);
    }

    private String queryClockTicks() {
        String _result = null;
        String[] _mainCommand = { "/bin/sh", "-c", "getconf CLK_TCK" };
        _result = CommandShell.executeIgnoreWarn(_mainCommand);
        return _result;
    }

    private BigDecimal getClockTicks() throws NumberFormatException {
        return new BigDecimal(queryClockTicks());
    }

    private Pair<BigDecimal, BigDecimal> convertJiffyTo100NanoSec(String aPID, Map<String, Pair<BigDecimal, BigDecimal>> aPidTimeMap) {
        // utime, stime are user mode and kernel mode scheduled.

        Pair<BigDecimal, BigDecimal> source = aPidTimeMap.get(aPID);

        // Both totals are multiplied by mBaseTime; for example, 250 ticks at CLK_TCK 100 become
        // 25000000 units, i.e. 2.5 seconds.
        return new Pair<BigDecimal, BigDecimal>(source.getFirst().multiply(mBaseTime), source.getSecond().multiply(mBaseTime));
    }

    public String getCommand() {
        return "ps -eo user,pid,stime,time,priority,ucmd,cmd";
    }

    public String getDescription() {
        return "Process parser on Linux(RehHat and Suse) platform";
    }

    /**
     * Set user mode and kernel mode time for each pid in 1/sys-clkTicks. Caution: the base of user mode and kernel mode time is not the same as windows.
     * 
     * @param aStrContent
     */
    public void setAllProcessTimes(String aStrContent) {
        // When this is set, getPidTimeMap parses this text instead of running its shell loop; each
        // line must give pid, utime, stime, cutime and cstime separated by single spaces.
        mAllProcessTimes = aStrContent;
    }

    private Map<String, Pair<BigDecimal, BigDecimal>> getPidTimeMap() {
        Map<String, Pair<BigDecimal, BigDecimal>> map = new Hashtable<String, Pair<BigDecimal, BigDecimal>>();

        String _allProcessTimes = mAllProcessTimes;
        if (null == _allProcessTimes) {
            // For each pid, sed replaces everything from the start through the last ") " with the
            // pid, which removes the command name that may contain spaces. After that, cut fields
            // 13 to 16 are utime, stime, cutime and cstime. The PID header from ps and processes
            // that have already exited give failed reads.
            String[] _timeCommand = { "/bin/sh", "-c", "for pid in $(ps -eo pid); do cat /proc/$pid/stat | sed 's/^\\([0-9]*\\) .*) /\\1 /' | cut -d ' ' -f 1,13,14,15,16 ; done" };

            // The result is used for this call only, so later calls query again.
            _allProcessTimes = CommandShell.executeIgnoreWarn(_timeCommand);
        }

        StringTokenizer st = new StringTokenizer(_allProcessTimes, "\n");

        String line = null;
        String pid = null;

        BigDecimal totalUtime = null;
        BigDecimal totalStime = null;

        while (st.hasMoreTokens()) {
            line = st.nextToken();

            // Lines from failed reads, and lines with fewer than five fields, are skipped so that
            // they do not fail the whole map.
            if (-1 != line.indexOf("No such file or directory")) {
                continue;
            }

            String[] values = line.split(" ");
            if (values.length < 5) {
                continue;
            }

            pid = values[0];
            // Child times are added in: the user total is utime plus cutime and the kernel total
            // is stime plus cstime, so 120 and 30 give 150. A repeated pid overwrites the earlier
            // entry.
            totalUtime = new BigDecimal(values[1].trim()).add(new BigDecimal(values[3].trim()));
            totalStime = new BigDecimal(values[2].trim()).add(new BigDecimal(values[4].trim()));

            map.put(pid, new Pair<BigDecimal, BigDecimal>(totalUtime, totalStime));
        }

        return map;
    }
}
