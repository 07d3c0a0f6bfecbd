/*
 * Records each passive check packet as one delimited line appended to a dump file, and echoes the
 * line to standard output.
 */
package com.velvera.ssm.agent.plugin.passivecheck;

import com.velvera.ssm.common.DateUtil;
import com.velvera.ssm.common.io.FileUtil;

import java.io.File;
import java.io.IOException;
import java.util.Date;

public class ReceivePassiveCheckFileListener implements IReceivePassiveCheckListener
{
    private char mDelimiter = ';';

    /**
     * A relative path, so the file is resolved against the process working directory.
     */
    private String mDumpFile = "nsca.dump";

    @Override
    public void execute(PassiveCheckPacket aPacket)
    {
        try
        {
            FileUtil.append(new File(mDumpFile), getDumpString(aPacket) + "\n");
        }
        catch (IOException e)
        {
            // An I/O failure is only printed; the console echo below still runs.
            e.printStackTrace();
        }
        // Builds the line a second time, so its timestamp may differ from the one written to the
        // file.
        System.out.println(getDumpString(aPacket));
    }

    /**
     * Format is time;host;service;exitcode;output, and null fields appear as the text "null".
     */
    public String getDumpString(PassiveCheckPacket aPacket)
    {
        StringBuilder sb = new StringBuilder();
        sb.append(DateUtil.toDateTimeString(new Date()));
        sb.append(mDelimiter);
        sb.append(aPacket.getHostName());
        sb.append(mDelimiter);
        sb.append(aPacket.getServiceDescription());
        sb.append(mDelimiter);
        sb.append(aPacket.getExitCode());
        sb.append(mDelimiter);
        sb.append(aPacket.getOutput());
        return sb.toString();
    }
}
