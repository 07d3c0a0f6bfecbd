/*
 * Builds Linux network-adapter rows by joining three maps keyed through the PCI slot.
 * Slot-to-description comes from NetworkAdapterSlotCmdWithAPI, and slot-to-device-name comes from
 * one FindNetDeviceNameCmd per slot. Device-name-to-NetworkAdapter comes from the IpAddrCmd
 * output, parsed by the OS type detected at class load. getRecords must fill mSlotNDespMap before
 * execute runs, because the slot-name lookup iterates it. Raw command output and the slot-name map
 * are cached in the content provider under the CONST_ keys and reused on later calls.
 */
package com.velvera.ssm.sysinfo.element.networkadapter.impl;

import com.velvera.ssm.common.StringUtil;
import com.velvera.ssm.common.UnitConverter;
import com.velvera.ssm.common.net.NetUtils;
import com.velvera.ssm.sysinfo.command.ICommand;
import com.velvera.ssm.sysinfo.command.impl.CatEtcIssueCmd;
import com.velvera.ssm.sysinfo.command.impl.FindAdapterSpeedCmd;
import com.velvera.ssm.sysinfo.command.impl.FindNetDeviceNameCmd;
import com.velvera.ssm.sysinfo.command.impl.IpAddrCmd;
import com.velvera.ssm.sysinfo.command.impl.NetworkAdapterSlotCmdWithAPI;
import com.velvera.ssm.sysinfo.core.ostype.OSTypeEnum;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class LinuxNetworkAdapterInfo extends AbstractNetworkAdapterInfo
{
    private static Logger logger = LoggerFactory.getLogger(LinuxNetworkAdapterInfo.class);

    public static final String CONST_PCI_SLOT = "PciSlot";

    public static final String CONST_IP_ADDR = "IpAddr";

    public static final String CONST_SLOT_NAME = "SlotName";

    private Map<String, String> mSlotNDespMap = new HashMap<>();

    private static OSTypeEnum mOsType;

    /**
     * Runs once per class load for all instances: the CatEtcIssueCmd caption is parsed into the OS
     * type, which replaces the initial RHEL value.
     */
    static
    {
        mOsType = OSTypeEnum.RHEL;
        ICommand captionCmd = new CatEtcIssueCmd();
        String caption = (String) captionCmd.parse(captionCmd.execute());
        mOsType = OSTypeEnum.parseType(caption);
    }

    public String[][] getRecords()
    {
        String[][] result = new String[0][];

        try
        {
            // Must run before execute, which builds the slot-name map from this field.
            mSlotNDespMap = getParsedSlotResult();
            result = execute();
        }
        catch (Exception e)
        {
            // Any failure is logged, and the caller receives an empty array.
            logger.error("Fails to get network adapter.", e);
        }

        return result;
    }

    private String[][] execute()
    {
        List<String[]> result = new LinkedList<>();

        Map<String, String> slotNNameMap = getSlotNameContent();
        Map<String, NetworkAdapter> adapters = getNetworkAdapters();

        logger.debug("get network adapter num: {}", adapters);

        // Emits one row per slot with a description. A slot without a device name, or a device
        // with no parsed adapter, still yields a row with blank fields.
        for (Map.Entry<String, String> entry : mSlotNDespMap.entrySet())
        {
            String name = slotNNameMap.get(entry.getKey());
            NetworkAdapter adapter = null != name ? adapters.get(name) : null;
            logger.debug("network adapter: {}", adapter);
            // Of the 31 slots, slot 0 holds the description, 1 MAC, 2 IPv4, 3 subnet, 14
            // comma-joined IPv6, 22 device name and 23 speed; all others are empty.
            String[] values =
            {
                fVal(entry.getValue()), fVal(null != adapter ? adapter.getMacAddress() : ""),
                fVal(null != adapter ? adapter.getIpV4Address() : ""),
                fVal(null != adapter ? adapter.getIpSubnet() : ""),
                "", "", "", "", "", "", "", "", "", "",
                fVal(null != adapter ?  paresIpV6Address(adapter.getIpV6Address()) : ""), "", "", "", "", "", "", "",
                fVal(name),  null != name ? getAdapterSpeed(name) : "", "", "", "", "", "", ""
            };

            combineResult(result, values);
        }

        return returnResult(result);
    }

    @SuppressWarnings("unchecked")
    private Map<String, String> getParsedSlotResult()
    {
        ICommand c = new NetworkAdapterSlotCmdWithAPI();
        // A second NetworkAdapterSlotCmdWithAPI instance is used only to parse, possibly cached,
        // slot text into a slot-to-description map.
        return (Map<String, String>)c.parse(getSlotContent());
    }

    private String getSlotContent()
    {
        // A cached value skips the command; only a null result triggers a new run, which is then
        // stored.
        String content = (String) getContentProvider(CONST_PCI_SLOT);
        if (null != content)
        {
            return content;
        }

        ICommand cmd = new NetworkAdapterSlotCmdWithAPI();
        content = cmd.execute();
        logger.debug("network slot content: {}", content);
        addContentProvider(CONST_PCI_SLOT, content);

        return content;
    }

    private Map<String, NetworkAdapter> getNetworkAdapters()
    {
        return mOsType.getNetworkAdapters(getIpAddrContent());
    }

    private String getIpAddrContent()
    {
        String content = (String) getContentProvider(CONST_IP_ADDR);
        if (null != content)
        {
            return content;
        }

        ICommand cmd = new IpAddrCmd();
        content = cmd.execute();
        logger.debug("ip addr result: {}", content);
        addContentProvider(CONST_IP_ADDR, content);

        return content;
    }

    @SuppressWarnings("unchecked")
    private Map<String, String> getSlotNameContent()
    {
        // Once cached, the map is reused even if the slot set read later differs.
        Map<String, String> slotNNameMap = (Map<String, String>) getContentProvider(CONST_SLOT_NAME);
        if (null != slotNNameMap)
        {
            return slotNNameMap;
        }

        slotNNameMap = getSlotNameMap();
        addContentProvider(CONST_SLOT_NAME, slotNNameMap);

        return slotNNameMap;
    }

    private Map<String, String> getSlotNameMap()
    {
        // TreeMap keeps the slots in sorted key order.
        Map<String, String> slotNNameMap = new TreeMap<>();
        Iterator<String> i = mSlotNDespMap.keySet().iterator();

        while (i.hasNext())
        {
            String slot = i.next();
            logger.debug("network slot found : {}", slot);
            ICommand cmd = new FindNetDeviceNameCmd();
            cmd.setArgument ("", slot);
            Object name = cmd.parse(cmd.execute());
            // Slots whose device name cannot be resolved are left out, so execute finds no name
            // for them.
            if (null == name)
            {
                continue;
            }

            logger.debug("network slot found name : {}", name);

            slotNNameMap.put(slot, (String) name);
        }

        return slotNNameMap;
    }

    private String getAdapterSpeed(String name)
    {
        ICommand cmd = new FindAdapterSpeedCmd();
        cmd.setArgument(name);

        Object speedObj = cmd.parse(cmd.execute());
        if (speedObj == null)
        {
            return "";
        }

        String speed = (String)speedObj;

        try
        {
            // For "1000Mb/s" the unit is stripped and 1000 × 1000 × 1000 = 1,000,000,000 bps goes
            // to convertBps. Text that is not a number after stripping throws, is logged, and
            // gives an empty string.
            return UnitConverter.convertBps(Long.valueOf(speed.replace("Mb/s", "")) * 1000L * 1000L);
        }
        catch (Exception e)
        {
            logger.error("Convert network speed unit fail: {}", e);
            return "";
        }
    }

    public String getIPAddress()
    {
        List<String> vIPs = new ArrayList<>();

        try
        {
            // If the lookup fails, the empty list stays and the joined string is empty.
            vIPs = NetUtils.getLocalNetworkIps();
        }
        catch (Exception e)
        {
            // do nothing
        }

        String strIP = StringUtil.apendStrings(",", vIPs.toArray(new Object[vIPs.size()]));
        if (!strIP.isEmpty())
        {
            // Cuts the joined text at its last comma, so "a,b," becomes "a,b".
            strIP = strIP.substring(0, strIP.lastIndexOf(","));
        }

        return strIP;
    }

    public String getCommand()
    {
        // Lists PCI devices whose line contains "Ethernet", matched case-insensitively.
        return "lspci | grep -i Ethernet";
    }

    public String getDescription()
    {
        return "NetworkAdapter parser on Linux(RehHat and Suse) platform";
    }

    private String paresIpV6Address(List<String> ipv6Addrs){
        // Joins the addresses with commas; null or empty input gives an empty string.
        if(null != ipv6Addrs && !ipv6Addrs.isEmpty()) {
            return String.join(",", ipv6Addrs);
        }
        return "";
    }
}
