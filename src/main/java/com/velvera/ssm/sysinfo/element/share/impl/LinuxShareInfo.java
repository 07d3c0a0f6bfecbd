/*
 * Lists the SMB shares offered by the local host by running smbclient against localhost with no
 * password and parsing its text listing. getRecords runs the command and passes non-error output
 * to execute. execute keeps only the block between the Sharename header and the Server/Comment
 * header, and turns each share line into a three-column row of name, comment and an empty string.
 * Rows go to the parent's combineResult, and any exception during parsing ends it with the rows
 * gathered so far.
 */
package com.velvera.ssm.sysinfo.element.share.impl;

import com.velvera.ssm.sysinfo.command.ICommandParser;
import com.velvera.ssm.sysinfo.util.CommandShell;

import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.StringTokenizer;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Share parser on Linux platform
 *
 */
public class LinuxShareInfo extends AbstractShareInfo implements ICommandParser {

    private static Logger logger = LoggerFactory.getLogger(LinuxShareInfo.class);

    public String[][] getRecords() {
        String[][] result = new String[0][];
        final String[] cmd = { "/bin/sh", "-c",  "smbclient -L localhost -N" };
        final String strShare = CommandShell.execute(cmd);
        // Null output, empty output, or output that begins with "Error" yields zero rows without
        // parsing.
        if (null == strShare || strShare.equals("") || strShare.indexOf("Error") == 0) {
            return result;
        }
        result = execute(strShare);
        return result;
    }

    @Override
    public String[][] execute(String aContent) {

        List<String[]> result = new LinkedList<String[]>();
        String strShare = aContent;

        try {
            // Without the Sharename header there is no share table, so zero rows are returned.
            if (strShare.indexOf("Sharename") == -1) {
                return result.toArray(new String[result.size()][]);
            }
            // Cuts the share table off at the Server/Comment header; if that header is absent,
            // indexOf gives -1, substring throws, and the catch below returns an empty result.
            strShare = strShare.substring(strShare.indexOf("Sharename"),
                    strShare.indexOf("Server               Comment"));
            StringTokenizer st = new StringTokenizer(strShare, "\n");
            // The first two lines are the column headings and the dashed rule beneath them.
            if (st.hasMoreTokens()) {
                st.nextToken(); // skip Sharename ...
                st.nextToken(); // skip ------------ ...
            }

            String strOneShare;
            String strSharename = "";
            String strComment = "";
            String strType = "";
            String[] values = null;
            while (st.hasMoreTokens()) {

                strOneShare = st.nextToken();
                // Status lines, such as the anonymous-login notice or a line containing domain=,
                // may sit between share rows and are skipped until a real row appears; running out
                // of lines here throws and ends the parse.
                do {
                    if (strOneShare.trim().equalsIgnoreCase("Anonymous login successful")
                            || strOneShare.trim().toLowerCase(Locale.ENGLISH).indexOf("domain=") != -1) {
                        strOneShare = st.nextToken();
                    } else {
                        break;
                    }
                } while (true);

                StringTokenizer st1 = new StringTokenizer(strOneShare);

                if (st1.hasMoreTokens()) {
                    // Two tokens means a name and a type with no comment.
                    if (st1.countTokens() == 2) {
                        strSharename = st1.nextToken();
                        st1.nextToken();
                        strComment = "";
                    } else {
                        strSharename = st1.nextToken();
                        strType = st1.nextToken();
                        // The comment is everything after the first "type " in the line, e.g.
                        // "print$ Disk Printer Drivers" gives type Disk and comment "Printer
                        // Drivers"; a line with one token throws at the second nextToken and ends
                        // the parse.
                        strComment = strOneShare.substring(strOneShare.indexOf(strType + " ") + strType.length()).trim();
                    }

                    values = new String[] { strSharename != null ? strSharename : "",
                            strComment != null ? strComment : "",
                            ""
                    };
                    combineResult(result, values);
                }
            }

        } catch (Exception exception) {
            // NOP
        }

        logger.debug("{} shares found.", result.size());

        return result.toArray(new String[result.size()][]);

    }

    /**
     * Get the command string to retrieve share information on Linux platform
     * @return command string
     * @see ICommandParser#getCommand()
     */
    @Override
    public String getCommand() {
        // Same command text that getRecords runs, though getRecords builds its own copy instead of
        // calling this.
        return "smbclient -L localhost -N";
    }

    /**
     * Get description of share parser
     * @return description
     * @see ICommandParser#getDescription()
     */
    @Override
    public String getDescription() {
        return "Share parser on Linux(RehHat and Suse) platform";
    }

}
