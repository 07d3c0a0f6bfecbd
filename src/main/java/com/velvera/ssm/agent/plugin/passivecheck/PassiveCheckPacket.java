/*
 * Holds the four string fields of one passive check submission (host, service description, exit
 * code and output) and validates them together. checkValid gathers every problem into one
 * newline-separated message and throws once, so a caller sees all errors in a single exception.
 * toString renders a multi-line dump stamped with the current time, because the packet stores no
 * time of its own.
 */
package com.velvera.ssm.agent.plugin.passivecheck;

import com.velvera.ssm.common.DateUtil;

import java.io.Serializable;
import java.util.Date;

public class PassiveCheckPacket implements Serializable
{
    private static final long serialVersionUID = 6638913263579982391L;

    private String mHostName = null;

    private String mServiceDescription = null;

    private String mExitCode = null;

    private String mOutput = null;

    public PassiveCheckPacket(
        String aHostName,
        String aServiceDescription,
        String aExitCode,
        String aOutput)
    {
        mHostName = aHostName;
        mServiceDescription = aServiceDescription;
        mExitCode = aExitCode;
        mOutput = aOutput;
    }

    public String getHostName()
    {
        return mHostName;
    }

    public void setHostName(String aHostName)
    {
        mHostName = aHostName;
    }

    public String getServiceDescription()
    {
        return mServiceDescription;
    }

    /**
     * @param aServiceDescription The service description or null.
     */
    public void setServiceDescription(String aServiceDescription)
    {
        mServiceDescription = aServiceDescription;
    }

    public String getExitCode()
    {
        return mExitCode;
    }

    public void setExitCode(String aExitCode)
    {
        mExitCode = aExitCode;
    }

    public String getOutput()
    {
        return mOutput;
    }

    public void setOutput(String aOutput)
    {
        mOutput = aOutput;
    }

    public void checkValid() throws InvalidPassiveCheckPacketException
    {
        StringBuilder errMsg = new StringBuilder();
        // Stays 0 when the exit code is missing or not an integer, so the range checks below pass
        // in those cases. For "abc", only "Return code is not integer" is reported.
        int exitcode = 0;

        // Check hostname
        if ((null == getHostName()) || (getHostName().equals("")))
        {
            errMsg.append("Host name cannot be empty\n");
        }

        // Check exit code
        if ((null == getExitCode()) || (getExitCode().equals("")))
        {
            errMsg.append("Return code cannot be empty\n");
        }
        else
        {
            try
            {
                exitcode = Integer.parseInt(getExitCode());
            }
            catch (NumberFormatException nfe)
            {
                errMsg.append("Return code is not integer\n");
            }
        }

        // Check exit code range which depend if does submit for host or service check
        if ((null != getServiceDescription())
            && (!getServiceDescription().equals(""))
            && ((exitcode > 3) || (exitcode < 0)))
        {
            errMsg.append("Service check return code is out of range\n");
        }

        // A null or empty description makes this a host check with valid codes 0 to 2, so "3"
        // passes for a service but fails for a host.
        if ((null == getServiceDescription())
            || (getServiceDescription().equals("")))
        {
            if ((exitcode > 2) || (exitcode < 0))
            {
                errMsg.append("Host check return code is out of range\n");
            }

        }

        // Any appended line means at least one check failed, and all the lines go out in one
        // exception.
        if (!errMsg.toString().equals(""))
        {
            throw new InvalidPassiveCheckPacketException(errMsg.toString());
        }
    }

    @Override
    public String toString()
    {
        StringBuilder sb = new StringBuilder();
        sb.append("TimeStamp  : ");
        // The timestamp is taken when the string is built, so two calls on the same packet can
        // print different times.
        sb.append(DateUtil.toDateTimeString(new Date()));
        sb.append("\n");
        sb.append("HostName   : ");
        sb.append(getHostName());
        sb.append("\n");
        sb.append("SrvDesc \t  : ");
        sb.append(getServiceDescription());
        sb.append("\n");
        sb.append("ReturnCode : ");
        sb.append(getExitCode());
        sb.append("\n");
        sb.append("Output \t  : ");
        sb.append(getOutput());
        sb.append("\n");
        return sb.toString();
    }
}
