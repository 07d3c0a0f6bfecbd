package com.velvera.ssm.sysinfo.element.ipmi.impl;

import com.velvera.ssm.bmc.BmcInterfaceConfig;
import com.velvera.ssm.bmc.BmcProtocol;
import com.velvera.ssm.common.ByteUtil;
import com.velvera.ssm.ipmi.Ipv6Data;
import com.velvera.ssm.ipmi.LanConfiguration;
import com.velvera.ssm.ipmi.LanConfigurationEnum;
import com.velvera.ssm.ipmi.SsmIPMI;
import com.velvera.ssm.ipmi.nm.NMException;
import com.velvera.ssm.ipmi.nm.NodeManagerCommand;
import com.velvera.ssm.ipmi.util.IPv6DataHelper;
import com.velvera.ssm.sysinfo.smbios.ISmBiosProvider;
import com.velvera.ssm.sysinfo.smbios.ISmBiosTable;
import com.velvera.ssm.sysinfo.smbios.platform.SystemSmBiosProvider;
import com.velvera.ssm.sysinfo.smbios.table.Type38;

import java.util.List;
import java.util.Locale;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Harvest IPMI info for SD5 spec
 */
public class IPMIInfoSD5Impl extends AstractIPMIInfoImpl
{
    private static Logger logger = LoggerFactory
        .getLogger(IPMIInfoSD5Impl.class);

    /**
     * These fields are static, so every constructor call replaces the SsmIPMI and
     * NodeManagerCommand used by all instances, not only this one.
     */
    private static SsmIPMI mSsmIpmi = null;
    private static NodeManagerCommand mNmc = null;
    private String mBaseAddress = null;

    /**
     * create a new instance
     */
    public IPMIInfoSD5Impl()
    {
        mSsmIpmi = new SsmIPMI();

        // The default is KCS
        BmcInterfaceConfig config = BmcInterfaceConfig.custom()
            .withProtocol(BmcProtocol.KCS).build();
        mNmc = new NodeManagerCommand(config);

        // Read once here. Later SMBIOS changes are not seen by this instance.
        mBaseAddress = getBaseAddress();

    }

    /**
     * create a new instance
     * 
     * @param aSsmIpmi an instance of SsmIPMI instance
     * @param aNmc an instance of NodeManagerCommand instance
     */
    public IPMIInfoSD5Impl(SsmIPMI aSsmIpmi, NodeManagerCommand aNmc)
    {
        mSsmIpmi = aSsmIpmi;
        mNmc = aNmc;

        // The base address is still taken from SMBIOS. Use the three-argument constructor to
        // supply it directly.
        mBaseAddress = getBaseAddress();
    }

    /**
     * create a new instance
     * 
     * @param aSsmIpmi an instance of SsmIPMI instance
     * @param aNmc an instance of NodeManagerCommand instance
     * @param aBaseAddress the base address
     */
    public IPMIInfoSD5Impl(SsmIPMI aSsmIpmi, NodeManagerCommand aNmc,
        String aBaseAddress)
    {
        mSsmIpmi = aSsmIpmi;
        mNmc = aNmc;
        mBaseAddress = aBaseAddress;
    }

    /**
     * Get base address
     * 
     * @return base address
     */
    private String getBaseAddress()
    {
        String baseAddress = null;
        try
        {
            ISmBiosProvider smBios = SystemSmBiosProvider.getInstance();
            List<ISmBiosTable> dmiType38 = smBios.getTablesByType(38);
            Type38 type38 = null;

            if (null != dmiType38 && 0 != dmiType38.size())
            {
                type38 = (Type38)dmiType38.get(0);
                baseAddress = type38.getBaseAddressString();
            }
        }
        catch (Exception e)
        {
            logger.error("Fails to get ipmi.", e);
        }

        return baseAddress;
    }

    /**
     * Returns null, not an empty array, when the SsmIPMI connection is not alive. Each position in
     * the array is a fixed column, so inserting or removing an entry shifts every later column.
     */
    protected String[] createValues()
    {
        String[] values = null;

        if (!mSsmIpmi.isAlive())
        {
            return null;
        }

        /* get NM information */
        String nmVer = null;
        String nmFwVer = null;

        try
        {
            // If getVersion throws, getFirmwareVersion is not attempted and both values stay null.
            nmVer = mNmc.getVersion();
            nmFwVer = mNmc.getFirmwareVersion();
        }
        catch (NMException e)
        {
            // fails to get NM version
            logger.warn("Fails to get NM version due to {}",
                e.getMessage());
        }

        String ip = "";
        String mac = "";

        try
        {
            // On any failure ip and mac keep their "" defaults and the remaining columns are still
            // filled.
            LanConfiguration lanConf = mSsmIpmi.getLanConfiguration(
                new LanConfigurationEnum[] { LanConfigurationEnum.IP,
                    LanConfigurationEnum.MAC });
            ip = lanConf.getIP();
            mac = lanConf.getMac();
        }
        catch (Exception e)
        {
            // It may fail ipmitool for any reason
            logger.error("Failed to get LAN configuration due to {}", e);
        }

        byte[] guid = mSsmIpmi.getGUID();
        List<Ipv6Data> ipv6Values = IPv6DataHelper
            .retieveIPv6Datas(mSsmIpmi);

        values = new String[]
        {
                fVal(mSsmIpmi.getIPMIVersion()), // ipmi version
                fVal(ip), // ipmi ipv4 address
                fVal(mac), // ipmi mac address
                fVal(mSsmIpmi.getFirmwareName()), // node
                // manufacturer
                fVal(mSsmIpmi.getFirmwareVer()), // bmc version
                "", // bmc build time
                fVal(nmVer), convertNmFwVersion(nmFwVer), // ME version
                fVal(mBaseAddress), // base address
                "", // slave address
                fVal(mSsmIpmi.getCPLDVersion()), // CPLD version
                guid == null ? ""
                    : ByteUtil.getHexStrWithNo0x(guid).toUpperCase(
                        Locale.ENGLISH),
                getIPv6Address(ipv6Values, 0), // IPv6 address 1
                getIPv6Prefix(ipv6Values, 0), // IPv6 prefix 1
                getIPv6Address(ipv6Values, 1), // IPv6 address 2
                getIPv6Prefix(ipv6Values, 1), // IPv6 prefix 2
                getIPv6Address(ipv6Values, 2), // IPv6 address 3
                getIPv6Prefix(ipv6Values, 2), // IPv6 prefix 3
                getIPv6Address(ipv6Values, 3), // IPv6 address 4
                getIPv6Prefix(ipv6Values, 3), // IPv6 prefix 4
                getIPv6Address(ipv6Values, 4), // IPv6 address 5
                getIPv6Prefix(ipv6Values, 4), // IPv6 prefix 5
                "", // IPv6 address 6
                "", // IPv6 prefix 6
                "", // IPv6 address 7
                "" // IPv6 prefix 7
        };

        return values;
    }

    /**
     * An index at or past the list size yields "", so fewer than five addresses leave the trailing
     * slots empty.
     */
    private String getIPv6Address(List<Ipv6Data> ipv6Datas, int index)
    {
        if (ipv6Datas.size() <= index)
        {
            return "";
        }

        return ipv6Datas.get(index).getAddress();
    }

    private String getIPv6Prefix(List<Ipv6Data> ipv6Datas, int index)
    {
        if (ipv6Datas.size() <= index)
        {
            return "";
        }

        return String.valueOf(ipv6Datas.get(index).getPrefixLength());
    }

}
