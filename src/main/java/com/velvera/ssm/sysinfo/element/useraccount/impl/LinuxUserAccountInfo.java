/*
 * Lists Linux user accounts from the login name and comment fields of /etc/passwd, and marks each
 * one disabled or not from the password field of /etc/shadow. getRecords first caches the shadow
 * output under USER_SHADOW, then runs the passwd pipeline and hands its text to execute. execute
 * turns the shadow text into a name-to-flag map and emits one six-column record per passwd line.
 * An account with no shadow entry gets an empty disabled column.
 */
package com.velvera.ssm.sysinfo.element.useraccount.impl;

import com.velvera.ssm.sysinfo.command.ICommandParser;
import com.velvera.ssm.sysinfo.util.CommandShell;

import java.util.Hashtable;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;
import java.util.regex.Pattern;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class LinuxUserAccountInfo extends AbstractUserAccountInfo implements
        ICommandParser
{
    private static Logger logger = LoggerFactory
                                         .getLogger(LinuxUserAccountInfo.class);

    /**
     * Content-provider key for the cached "name:password" lines taken from /etc/shadow.
     */
    private static final String USER_SHADOW = "UserShadow";

    public LinuxUserAccountInfo()
    {

    }

    public String[][] getRecords()
    {
        String[][] result = new String[0][];
        String[] cmd =
        { "/bin/sh", "-c", "cat /etc/passwd | cut -d ':' -f 1,5" };

        // Must run before execute, which reads the cached shadow text back through this key.
        setUserContent();

        String strUser = CommandShell.execute(cmd);

        // Missing or empty passwd output yields an empty array, never null.
        if (null == strUser || strUser.equals(""))
        {
            return result;
        }

        result = execute(strUser);

        return result;

    }

    @Override
    public String[][] execute(String aContent)
    {
        List<String[]> result = new LinkedList<String[]>();
        // Lookups below use the trimmed login name as the key.
        Map<String, Boolean> disabledUsrMap = parseUserShadow((String) getContentProvider(USER_SHADOW));

        StringTokenizer st = new StringTokenizer(aContent, "\n");
        String line = null;
        String name = null;
        String disabled = null;

        while (st.hasMoreTokens())
        {
            line = st.nextToken();

            // Parsing stops at the first line without a colon, so no later line is read.
            if (-1 == line.indexOf(":"))
            {
                break;
            }

            Pattern p = Pattern.compile(":");
            String[] items;
            // Pattern.split drops trailing empty strings. So "root:" (empty comment) yields one
            // item and the comment column stays empty, while "root:Admin" yields two. A line of
            // only colons yields zero items and is skipped.
            items = p.split(line);
            if (1 > items.length)
            {
                continue;
            }

            name = items[0].trim();

            // The map holds Booleans, so this column is "true", "false", or "" when the name is
            // absent from the shadow output.
            disabled = disabledUsrMap.containsKey(name) ? disabledUsrMap
                                                                .get(name)
                                                                .toString() : "";

            // Column 0 holds the name, column 2 the passwd comment and column 4 the disabled flag;
            // columns 1, 3 and 5 are always empty.
            String[] values = new String[6];
            values[0] = name;
            values[1] = "";
            values[2] = (2 == items.length) ? items[1].trim() : "";
            values[3] = "";
            values[4] = disabled;
            values[5] = "";

            combineResult(result, values);
        }

        logger.debug("{} user account found.", result.size());

        return returnResult(result);
    }

    @Override
    public String getCommand()
    {
        // Same pipeline that getRecords runs for the passwd text.
        return "cat /etc/passwd | cut -d ':' -f 1,5";
    }

    @Override
    public String getDescription()
    {
        return "Account parser on Linux(RehHat and Suse) platform";
    }

    private void setUserContent()
    {
        if (null == getContentProvider(USER_SHADOW))
        {
            String[] cmd =
            { "/bin/sh", "-c", "cat /etc/shadow | cut -d ':' -f 1,2" };

            addContentProvider(USER_SHADOW, CommandShell.execute(cmd));
        }
    }

    /**
     * Maps each shadow login name to whether its password field starts with "*" or "!". Null or
     * empty input gives an empty map.
     */
    private Map<String, Boolean> parseUserShadow(String aContent)
    {
        Map<String, Boolean> disabledUserMap = new Hashtable<String, Boolean>();
        if (null == aContent || aContent.equals(""))
        {
            return disabledUserMap;
        }

        String line = "";
        String[] items;
        String pwdShadow = null;

        StringTokenizer st = new StringTokenizer(aContent, "\n");

        while (st.hasMoreTokens())
        {
            line = st.nextToken();
            Pattern p = Pattern.compile(":");
            items = p.split(line);
            // Only lines with exactly two fields count. "bin:" splits to one item because the
            // trailing empty string is dropped, so an account with an empty password field gets no
            // entry.
            if (2 != items.length)
            {
                continue;
            }

            pwdShadow = items[1].trim();
            // Example: "daemon:*" maps daemon to TRUE; any other non-empty field, such as
            // "alice:x1", maps to FALSE.
            if (pwdShadow.startsWith("*") || pwdShadow.startsWith("!"))
            {
                disabledUserMap.put(items[0].trim(), Boolean.TRUE);
            }
            else
            {
                disabledUserMap.put(items[0].trim(), Boolean.FALSE);
            }
        }

        return disabledUserMap;
    }

}
