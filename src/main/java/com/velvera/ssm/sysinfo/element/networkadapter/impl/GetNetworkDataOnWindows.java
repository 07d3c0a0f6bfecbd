/*
 * Runs ipconfig /all once when constructed and keeps its text, then parses it on demand.
 * getNetworkData splits the text at adapter headings and reads the host name from the header. It
 * pulls each adapter's properties into an array of alternating label and value strings.
 * isVMWareInstalled searches the same stored text, and main prints a fresh run of the command with
 * that check.
 */
package com.velvera.ssm.sysinfo.element.networkadapter.impl;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class GetNetworkDataOnWindows
{
    /**
     * Regex fragments matched against ipconfig labels, index-aligned with returnPropertyNames,
     * which supplies the output label. "IP(?:v4)? Address" matches both "IP Address" and "IPv4
     * Address".
     */
    private String[] fetchPropertyNames = { "Description", "Physical Address", "IP(?:v4)? Address", "Subnet Mask",
            "Default Gateway", "DHCP Enabled", "DHCP Server", "DNS Server" };

    private String[] returnPropertyNames = { "Description", "MAC Address", "IP Address", "IP Subnet",
            "Default IP Gateway", "DHCP Enabled", "DHCP Server", "DNS Server Search Order" };

    private String networkingData;

    public GetNetworkDataOnWindows()
    {
        // The command output is fixed for the instance's life; if the command fails to start, the
        // text stays empty.
        networkingData = getNetworkString();
    }

    public static void main(String[] args) throws IOException
    {
        GetNetworkDataOnWindows op = new GetNetworkDataOnWindows();
        // Runs ipconfig again rather than printing the stored text.
        System.out.println(op.getNetworkString());
        System.out.println("isVMWareInstalled = " + op.isVMWareInstalled());
    }

    public String[][] getNetworkData()
    {
        List<String[]> result = new ArrayList<>();
        List<String> record = null;

        // Piece 0 is the header that holds the host name, and each later piece is one adapter. An
        // adapter heading is an unindented line that names an adapter of any kind.
        Pattern block = Pattern.compile("(?m)^\\S.* adapter ");
        String[] dataString = block.split(networkingData);
        // Empty output splits into a single empty piece, so the loop below yields no adapters.
        String hostname = getHostName(dataString[0]);

        for (int i = 1; i < dataString.length; i++)
        {
            record = new Vector<>();

            for (int j = 0; j < fetchPropertyNames.length; j++)
            {
                Pattern p = Pattern.compile(".*" + fetchPropertyNames[j] + ".*: (.*)\n");
                Matcher m = p.matcher(dataString[i]);

                // Properties missing from an adapter are left out, so record lengths vary; every
                // record ends with the host name pair.
                if (m.find())
                {
                    record.add(returnPropertyNames[j]);
                    record.add(m.group(1));
                }
            }

            record.add("DNS Host Name");
            record.add(hostname);

            result.add(record.toArray(new String[record.size()]));
        }

        return result.toArray(new String[result.size()][]);
    }

    private String getNetworkString()
    {
        String networkString = "";
        String command = "ipconfig /all";
        Process pid = null;
        try
        {
            pid = Runtime.getRuntime().exec(command);
            networkString = readOutput(pid);
        }
        catch (IOException e)
        {
        }
        return networkString;
    }

    private String readOutput(Process pid) throws IOException
    {
        StringBuilder sb = new StringBuilder();
        // Output is decoded as UTF-8, and every line is rejoined with a trailing newline, which
        // the property patterns need to end a value.
        try (BufferedReader in = new BufferedReader(new InputStreamReader(pid.getInputStream(), StandardCharsets.UTF_8));)
        {
            String line = "";
            while ((line = in.readLine()) != null)
            {
                sb.append(line);
                sb.append("\n");
            }
        }
        return sb.toString();
    }

    private String getHostName(String data)
    {
        String hostname = "";
        // Applied only to the header piece, before the first adapter heading.
        Pattern p = Pattern.compile(".*Host Name.*: (.*)\n");
        Matcher m = p.matcher(data);
        if (m.find())
        {
            hostname = m.group(1);
        }
        return hostname;
    }

    public boolean isVMWareInstalled()
    {
        // Plain substring search over the whole stored output, across all adapters.
        if (networkingData.indexOf("VMware Network Adapter") != -1)
        {
            return true;
        }
        else
        {
            return false;
        }
    }
}
