/*
 * Reads the OS release banner through /bin/sh and turns its first non-blank line into a short OS
 * caption. The script prefers /etc/redhat-release and falls back to /etc/issue. execute runs
 * getCommand through CommandShell, and parse picks the line and hands it to parseOSCaption, which
 * strips the banner text around the name. Arguments are ignored, child commands are refused, and
 * only a null parse strategy is accepted.
 */
package com.velvera.ssm.sysinfo.command.impl;

import com.velvera.ssm.exception.UnhandledException;
import com.velvera.ssm.sysinfo.command.ICommand;
import com.velvera.ssm.sysinfo.command.IParseStrategy;
import com.velvera.ssm.sysinfo.util.CommandShell;

import java.util.Locale;
import java.util.StringTokenizer;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class CatEtcIssueCmd implements ICommand {

    private static Logger logger = LoggerFactory.getLogger(CatEtcIssueCmd.class);

    @Override
    public void setArgument(String ... aArgs) {
        // Does nothing.
    }

    @Override
    public String getCommand() {
        // The script prints nothing when neither file exists.
        return "if [ -f /etc/redhat-release ] ; then cat /etc/redhat-release ; "
             + "elif [ -f /etc/issue ] ; then cat /etc/issue ; fi";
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
    public String execute() {
        String[] snCmd = { "/bin/sh", "-c", getCommand() };
        return CommandShell.execute(snCmd);
    }

    @Override
    public Object parse(String aContent) {
        logger.debug("cmd = {}", getCommand());
        logger.debug("content = {}", aContent);
        if (null == aContent) {
            return "";
        }
        // Trimming first means all-blank input leaves no tokens, so aContent stays the empty
        // string and the caption comes out empty.
        aContent = aContent.trim();
        // get the first line which is not empty
        StringTokenizer st = new StringTokenizer(aContent, "\n");
        // After the trim the first token already starts with a visible character, so the loop
        // stops at the first line.
        while (st.hasMoreTokens()) {
            aContent = st.nextToken();
            if (!aContent.trim().isEmpty()) {
                break;
            }
        }
        if (null != aContent) {
            return parseOSCaption(aContent);
        } else {
            return "";
        }
    }

    /**
     * Cuts the caption down in fixed steps. For example, "Example Linux 7 (Core)" has '(' at 16,
     * after "LINUX" at 8, so it becomes "Example Linux 7 " and then "Example Linux 7" after the
     * trim. The "Welcome to" step drops the first 10 characters, which are that phrase only when
     * it starts the line.
     */
    private static String parseOSCaption(String aStrOS) {
        // Strip the banner text around the OS name.
        if(aStrOS.indexOf("Welcome to") != -1)    aStrOS = aStrOS.substring(10);
        // Drops the literal getty escape tail, backslash-r and backslash-l included, and
        // everything after it.
        if(-1 != aStrOS.indexOf("- Kernel \\r (\\l)")) aStrOS = aStrOS.substring(0, aStrOS.indexOf("- Kernel \\r (\\l)"));
        // A '(' is cut only when it lies past index 1 and after the first "LINUX" in any case.
        // Without LINUX, indexOf gives -1, so any '(' past index 1 qualifies.
        if(aStrOS.indexOf("(") > 1 && aStrOS.indexOf("(") > aStrOS.toUpperCase(Locale.ENGLISH).indexOf("LINUX")) aStrOS = aStrOS.substring(0, aStrOS.indexOf("("));
        // Cuts at the first double quote only when a later quote closes a pair, keeping the text
        // before it.
        if(aStrOS.indexOf("\"") > 1 && aStrOS.lastIndexOf("\"") > aStrOS.indexOf("\"")) aStrOS = aStrOS.substring(0, aStrOS.indexOf("\""));
        // Removes leftover literal backslash-n and backslash-l escape text, not real newlines.
        aStrOS = aStrOS.replace("\\n","").replace("\\l","");
        aStrOS = aStrOS.trim();
        return aStrOS;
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
