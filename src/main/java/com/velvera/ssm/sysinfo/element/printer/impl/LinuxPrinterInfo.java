/*
 * Reads the CUPS printer configuration through a shell and turns each printer block into one row;
 * a block opens with <Printer name> or <DefaultPrinter name> and closes with </Printer>.
 * getRecords fetches the text, and execute strips comment lines and then repeatedly cuts the
 * earliest remaining block off the front of the content. From each block it takes the name,
 * Location and DeviceURI values. An empty or missing file gives an empty array.
 */
package com.velvera.ssm.sysinfo.element.printer.impl;

import com.velvera.ssm.sysinfo.command.ICommandParser;
import com.velvera.ssm.sysinfo.util.CommandShell;

import java.util.LinkedList;
import java.util.List;
import java.util.StringTokenizer;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * LINUX Version <br>
 * The extension method and the source of the method execution result are different from the windows version. LINUX cups print service settings are saved in the file /etc/cups/printers.conf, and the file format is set per group.
 * 
 * 
 */
public class LinuxPrinterInfo extends AbstractPrinterInfo implements ICommandParser {

    private Logger logger = LoggerFactory.getLogger(LinuxPrinterInfo.class);

    public String[][] getRecords() {
        String[][] _result = new String[0][];
        String[] _mainCommand = { "/bin/sh", "-c", "LANG=C cat /etc/cups/printers.conf" };
        String _strAllPrinters = CommandShell.execute(_mainCommand);

        if (null == _strAllPrinters || _strAllPrinters.equals("")) {
            return _result;
        }

        _result = execute(_strAllPrinters);

        return _result;
    }

    public String[][] execute(String aContent) {

        List<String[]> tmpInfo = new LinkedList<String[]>();

        String _line = "";

        // filter comment char '#'
        aContent = getContentFilterComment(aContent);

        // Blocks are consumed front to back, and each pass takes whichever opening tag comes
        // first, so default and ordinary printers keep their order in the file.
        while (aContent.indexOf("<DefaultPrinter") != -1 || aContent.indexOf("<Printer") != -1) {
            int _idx_sta_default = aContent.indexOf("<DefaultPrinter");
            int _idx_sta = aContent.indexOf("<Printer");
            int _idx_sta_orig = -1;

            if (_idx_sta_default == -1) {
                if (_idx_sta == -1) {
                    break;
                }
                _idx_sta_orig = _idx_sta;
            } else if (_idx_sta == -1) {
                _idx_sta_orig = _idx_sta_default;
            } else {
                _idx_sta_orig = _idx_sta_default < _idx_sta ? _idx_sta_default : _idx_sta;
            }

            int _idx_end = aContent.indexOf("</Printer>", _idx_sta_orig);
            // The 10 added to the end index is the length of "</Printer>", so the slice includes
            // the closing tag and the remaining content starts right after it.
            String _subStr = aContent.substring(_idx_sta_orig, _idx_end + 10);
            aContent = aContent.substring(_idx_end + 10);

            StringTokenizer _st = new StringTokenizer(_subStr, "\n\r\b");
            String[] _values = null;
            _line = "";
            String pid = "Unknown";
            String pLocation = "";
            String pDescription = "";

            while (_st.hasMoreTokens()) {
                _line = _st.nextToken();
                // Only opening tags set the name, e.g. "<DefaultPrinter lp1>" gives "lp1". The
                // closing "</Printer>" line also contains "Printer" but matches neither pattern,
                // so pid keeps its value, and it stays "Unknown" if no opening tag matched.
                if (_line.indexOf("Printer") != -1) {
                    Pattern p1 = Pattern.compile("<DefaultPrinter ([\\S]*)>");
                    Matcher m1 = p1.matcher(_line);
                    if (m1.find()) {
                        pid = m1.group(1);
                    } else {
                        Pattern p2 = Pattern.compile("<Printer ([\\S]*)>");
                        Matcher m2 = p2.matcher(_line);
                        if (m2.find()) {
                            pid = m2.group(1);
                        }
                    }
                }

                if (_line.indexOf("Location") != -1) {
                    // The 8 and the 9 skip the keyword itself, so "Location Room 2" yields "Room
                    // 2"; when several lines contain the keyword, the last one wins.
                    pLocation = _line.substring(_line.indexOf("Location") + 8).trim();
                }
                if (_line.indexOf("DeviceURI") != -1) {
                    pDescription = _line.substring(_line.indexOf("DeviceURI") + 9).trim();
                }
            }

            // The name fills the first two positions, the DeviceURI value serves as the
            // description, and the last three positions are left empty.
            _values = new String[] { pid,

            pid, pDescription, pLocation, "", "", "" };
            combineResult(tmpInfo, _values);
        }

        logger.debug("{} printer found.", tmpInfo.size());
        return tmpInfo.toArray(new String[tmpInfo.size()][]);
    }

    private String getContentFilterComment(String aContent) {
        StringTokenizer st = new StringTokenizer(aContent, "\n");
        StringBuilder _result = new StringBuilder();
        String _str = "";
        while (st.hasMoreTokens()) {
            _str = st.nextToken();
            // StringTokenizer never returns empty tokens, so charAt(0) always finds a character;
            // only lines whose very first character is '#' are dropped, so indented comments stay.
            if (_str.charAt(0) != '#') {
                _result.append(_str).append("\n");
            }
        }

        return _result.toString();
    }

    public String getCommand() {
        return "cat /etc/cups/printers.conf";
    }

    public String getDescription() {
        return "Printer parser on Linux(RehHat and Suse) platform";
    }

}
