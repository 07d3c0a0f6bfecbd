/*
 * Lists Windows user accounts by querying Win32_UserAccount through the platform's
 * IWindowsElement. The constructor looks up the computer name from Win32_ComputerSystem and keeps
 * it in a static field. getQueryString adds a Domain filter with that name when it is set. Without
 * a Windows element, no query runs and getRecords returns an empty array.
 */
package com.velvera.ssm.sysinfo.element.useraccount.impl;

import com.velvera.ssm.sysinfo.core.IWindowsElement;
import com.velvera.ssm.sysinfo.core.OSPlatform;

public class WindowsUserAccountInfo extends AbstractUserAccountInfo
{

    private IWindowsElement mElementImpl = null;

    /**
     * Static, so it is shared by all instances. Each construction that gets a non-empty result
     * overwrites it, and a failed lookup keeps the previous value.
     */
    private static String mDomainName = null;

    public WindowsUserAccountInfo()
    {
        mElementImpl = OSPlatform.getWindowsElement();

        String cs = "select name from Win32_ComputerSystem";
        String[] fields =
        { "name" };
        String[] displayFields =
        { "name" };

        String[][] netResult = (null == mElementImpl) ? null : mElementImpl.getRecords(cs, fields,
                                                       displayFields);

        // Checks for a null result and for empty outer and first-row arrays before reading from
        // the first row.
        if (netResult != null && netResult.length != 0 && netResult[0].length != 0)
        {
            mDomainName = netResult[0][1];
        }
    }

    private String getClassName()
    {
        return "Win32_UserAccount";
    }

    private String[] getFields()
    {
        String[] fields =
        { "Name", "Caption", "Description", "FullName", "Disabled", "Domain" };

        return fields;
    }

    public String[][] getRecords()
    {
        if (null == mElementImpl)
        {
            return new String[0][];
        }

        return mElementImpl.getRecords(getQueryString(), getFields(),
                                       getDisplayFields());
    }

    private String getWhereClause()
    {
        // Example: a stored name of HOST1 gives Domain="HOST1".
        return new String("Domain=\"" + mDomainName + "\"");
    }

    private String getQueryString()
    {

        StringBuilder queryString = new StringBuilder();

        queryString.append("select * from ");
        queryString.append(getClassName());

        // Without a stored name the query is just "select * from Win32_UserAccount", with no
        // filter.
        if (null != mDomainName)
        {
            queryString.append(" where ");
            queryString.append(getWhereClause());
        }

        return queryString.toString();

    }

}
