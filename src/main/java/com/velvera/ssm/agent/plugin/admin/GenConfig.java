/*
 * Builds the JSON configuration text that the admin plugin returns as a plugin state. Each public
 * method assembles an outer array whose first element is either a host array or a header array,
 * and whose last element holds the service config arrays gathered from the loaded plugins. Host
 * data comes from network lookups, the "systeminfo_item" plugin, optional IPMI and Node Manager
 * queries, and the acceptor port. Service data comes from each plugin's getConfigArray. A plugin
 * that fails is logged and skipped, so one bad plugin never aborts the whole result.
 */
package com.velvera.ssm.agent.plugin.admin;

import com.velvera.ssm.agent.AdminUtil;
import com.velvera.ssm.bmc.BmcInterfaceConfig;
import com.velvera.ssm.bmc.BmcProtocol;
import com.velvera.ssm.common.PlatformUtil;
import com.velvera.ssm.common.StringUtil;
import com.velvera.ssm.common.net.NetUtils;
import com.velvera.ssm.ipmi.IpmiUtil;
import com.velvera.ssm.ipmi.Ipv6AddressTypeEnum;
import com.velvera.ssm.ipmi.Ipv6Data;
import com.velvera.ssm.ipmi.SsmIPMI;
import com.velvera.ssm.ipmi.nm.NMCapabilitiesBean;
import com.velvera.ssm.ipmi.nm.NodeManagerCommand;
import com.velvera.ssm.model.agent.IAcceptorObject;
import com.velvera.ssm.model.plugin.IActionObject;
import com.velvera.ssm.model.plugin.IPlugin;
import com.velvera.ssm.model.plugin.IPluginExecutionContext;
import com.velvera.ssm.model.plugin.IPluginObject;
import com.velvera.ssm.plugin.ExitCodeEnum;
import com.velvera.ssm.plugin.IPluginState;
import com.velvera.ssm.plugin.PluginStateImpl;

import java.io.IOException;
import java.util.List;
import java.util.Optional;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;
import org.json.simple.JSONValue;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class GenConfig {

    private static Logger logger = LoggerFactory.getLogger(GenConfig.class);

    public static IPluginState getHostJsonArray(IPluginExecutionContext aPEC,
                                                CheckIPMIOptions aIsCheckIpmi,
                                                String aLocalIpAddress) {
        // combine jsonArray
        JSONArray jsArray = new JSONArray();

        // generate host config
        JSONArray hostJa = getHostConfig(aPEC, aIsCheckIpmi, aLocalIpAddress);
        if(null != hostJa)
            jsArray.add(hostJa);

        // service config
        jsArray.add(new JSONArray());

       // The result has the shape [[hostObject], []]: the service slot is present but always empty
       // here.
       return new PluginStateImpl(ExitCodeEnum.OK, jsArray.toString());
    }

    /**
     * Unlike the host variants, this one leads with a header array that holds only the OS and
     * agent versions, with no host fields.
     */
    public static IPluginState getServiceJsonArray(IPluginExecutionContext aPEC,
                                                String aLocalIpAddress,
                                                String[] aServiceNames) {

        // combine jsonArray
        List<IPluginObject> list = aPEC.getPlugins();
        JSONArray jsArray = new JSONArray();
        // Arrays from every matching plugin and action land in one flat list. If a plugin throws
        // partway through, the arrays it had already returned stay in the list.
        JSONArray serviceJa = new JSONArray();

        // generate first line of the json file
        jsArray.add(getHeaderConfig(aPEC));

        for(IPluginObject pluginObject : list) {
            try {
                IPlugin plugin = (IPlugin) pluginObject.getClsInstance();
                for(String requestActionName : aServiceNames) {
                    // A plugin contributes for an action only when that action is registered to a
                    // plugin with the same name. Unknown action names are silently skipped.
                    if(isTargetPluginObject(aPEC, requestActionName, pluginObject)) {
                        logger.debug("plugin name = {}", pluginObject.getPluginName());
                        List<JSONArray> jsonList = plugin.getConfigArray(requestActionName);
                        if(null != jsonList) {
                            for(JSONArray jsonArray : jsonList) {
                                if(null != jsonArray) {
                                    serviceJa.add(jsonArray);
                                }
                            }
                        }
                    }
                }

            } catch(Exception e) {
                logger.warn("Plugin can't generate config:{}", pluginObject.getPluginName());
            }  catch(Throwable t) {
                logger.warn("Plugin can't generate config:{}", pluginObject.getPluginName());
            }
        }

        // service config
        jsArray.add(serviceJa);

        return new PluginStateImpl(ExitCodeEnum.OK, jsArray.toString());

    }

    /**
     * The result is [[hostObject], [serviceArrays...]], with the services limited to the requested
     * action names.
     */
    public static IPluginState getAllJsonArray(IPluginExecutionContext aPEC,
                                                CheckIPMIOptions aIsCheckIpmi,
                                                String aLocalIpAddress,
                                               String [] aServiceNames) {

        // combine jsonArray
        List<IPluginObject> list = aPEC.getPlugins();
        JSONArray jsArray = new JSONArray();

        // generate host config
        JSONArray hostJa = getHostConfig(aPEC, aIsCheckIpmi, aLocalIpAddress);
        JSONArray serviceJa = new JSONArray();
        if (null != hostJa)
            jsArray.add(hostJa);

        // service config

        for (IPluginObject pluginObject : list) {
            try {
                logger.debug("plugin name = {}", pluginObject.getPluginName());
                IPlugin plugin = (IPlugin) pluginObject.getClsInstance();

                for(String requestActionName : aServiceNames) {
                    // "ping_host" is never collected here, even when it is requested.
                    if("ping_host".equals(requestActionName)) {
                        continue ;
                    }

                    if(isTargetPluginObject(aPEC, requestActionName, pluginObject)) {
                        logger.debug("plugin name = {}", pluginObject.getPluginName());
                        List<JSONArray> jsonList = plugin.getConfigArray(requestActionName);
                        if(null != jsonList) {
                            for(JSONArray jsonArray : jsonList) {
                                if(null != jsonArray) {
                                    serviceJa.add(jsonArray);
                                }
                            }
                        }
                    }
                }

            } catch (Exception e) {
                logger.warn("Plugin can't generate config:{}", pluginObject.getPluginName());
            } catch (Throwable t) {
                logger.warn("Plugin can't generate config:{}", pluginObject.getPluginName());
            }
        }
        jsArray.add(serviceJa);

        return new PluginStateImpl(ExitCodeEnum.OK, jsArray.toString());
    }

    /**
     * Collects every plugin's "ALL" config, without filtering by action, after the host array.
     */
    public static IPluginState getAllJsonArray(IPluginExecutionContext aPEC,
                                               CheckIPMIOptions aIsCheckIpmi,
                                               String aLocalIpAddress) {

        // combine jsonArray
        List<IPluginObject> list = aPEC.getPlugins();
        JSONArray jsArray = new JSONArray();

            // generate host config
            JSONArray hostJa = getHostConfig(aPEC, aIsCheckIpmi, aLocalIpAddress);
        JSONArray serviceJa = new JSONArray();
            if (null != hostJa)
                jsArray.add(hostJa);

            // service config

            for (IPluginObject pluginObject : list) {
                try {
                    logger.debug("plugin name = {}", pluginObject.getPluginName());
                    IPlugin plugin = (IPlugin) pluginObject.getClsInstance();

                    List<JSONArray> jsonList = plugin.getConfigArray("ALL");
                    if(null != jsonList) {
                        for(JSONArray jsonArray : jsonList) {
                            if(null != jsonArray) {
                                serviceJa.add(jsonArray);
                            }
                        }
                    }

                } catch (Exception e) {
                    logger.warn("Plugin can't generate config:{}", pluginObject.getPluginName());
                } catch (Throwable t) {
                    logger.warn("Plugin can't generate config:{}", pluginObject.getPluginName());
                }
            }
            jsArray.add(serviceJa);


        return new PluginStateImpl(ExitCodeEnum.OK, jsArray.toString());
    }
    /**
     * The header holds the OS caption, only when the systeminfo plugin returns OK, and always the
     * agent version.
     */
    private static JSONArray getHeaderConfig(IPluginExecutionContext aPEC) {
        JSONArray jsArray = new JSONArray();
        JSONObject obj = new JSONObject();

        IPluginState status = AdminUtil.executePlugin(aPEC, "systeminfo_item",
                new String[]{"systeminfo_item", "14"});
        if(ExitCodeEnum.OK == status.getExitCode()) {
            String osCaption = getOSinfo(status.getSummary());
            obj.put("agent_os_version", osCaption);
        }

        obj.put("agent_version", aPEC.getAgent().getVersion());

        jsArray.add(obj);
        return jsArray;
    }

    /**
     * Builds a single host object inside a one-element array. Each optional key is omitted when
     * its source is unavailable, so callers must not assume every key is present.
     */
    private static JSONArray getHostConfig(IPluginExecutionContext aPEC,
                                           CheckIPMIOptions aCheckIPMIOptions,
                                           String aLocalIpAddress) {
        JSONArray jsArray = new JSONArray();
        JSONObject obj = new JSONObject();

        try {
            // The MAC lookup runs twice, once for the check and once for the value. If it throws
            // IOException, "wol_mac_address" is simply left out.
            if(!NetUtils.getMacAddressByIp(aLocalIpAddress).isEmpty())
                obj.put("wol_mac_address", NetUtils.getMacAddressByIp(aLocalIpAddress));
        } catch (IOException ignore) {
            //do nothing
        }

        IPluginState status = AdminUtil.executePlugin(aPEC, "systeminfo_item",
                                            new String[]{"systeminfo_item", "14"});
        if(ExitCodeEnum.OK == status.getExitCode()) {
            String osCaption = getOSinfo(status.getSummary());
            obj.put("agent_os_version", osCaption);
        }

        obj.put("agent_version", aPEC.getAgent().getVersion());
        // "use" is a comma-separated tag list, for example "agent_managed_host, linux_host".
        // processIpmi appends further tags to it.
        StringBuilder type = new StringBuilder();
        type.append("agent_managed_host");
        type.append(", ");
        if(PlatformUtil.isLinux()) {
            type.append("linux_host");
        } else {
            type.append("windows_host");
        }

        obj.put("use", type.toString());

        // This must run after "use" and "agent_os_version" are set, because processIpmi reads both
        // and appends to them.
        if(aCheckIPMIOptions.isCheckIPMI()) {
            processIpmi(obj, aCheckIPMIOptions);
        }

        // retrieve nrpe data
        String key = (String) aPEC.getData(IAcceptorObject.class.getName());
        // The nrpe port is added only when the execution context carries an acceptor key under the
        // IAcceptorObject class name.
        if(key != null) {
            obj.put("nrpe_keypair_port", aPEC.getAgent().getAcceptor(key).getPort());
        }

        jsArray.add(obj);
        return jsArray;
    }
    /**
     * Two independent parts run here. The IPMI part runs only if the BMC answers, and the Node
     * Manager part runs whenever isCheckNM is set, even if the first part was skipped.
     */
    private static void processIpmi(JSONObject aJsonObj, CheckIPMIOptions aCheckIPMIOptions) {
        SsmIPMI ssmIpmi = new SsmIPMI();
        if(ssmIpmi.isAlive()) {
            String firmwareType = IpmiUtil.getFirmwareType();
            String ipmiAddr = IpmiUtil.getIPMIAddress();
            // an unset IPv4 address means the BMC may only be reachable over IPv6
            if (ipmiAddr != null && ipmiAddr.equals("0.0.0.0")) {
                aJsonObj.put("ipmi_address", retrieveIpv6(ssmIpmi, ipmiAddr));
            } else {
                aJsonObj.put("ipmi_address", ipmiAddr);
            }
            String useString = (String) aJsonObj.get("use");
            logger.info("IPMI_TYPE = {}", getSSMKVMtype(firmwareType));
            // getSSMKVMtype ignores its argument, so this always appends ", ipmi_host".
            aJsonObj.put("use", useString + ", " + getSSMKVMtype(firmwareType));

            String osString = (String) aJsonObj.get("agent_os_version");
            String ipmiCaption = ", IPMI Firmware: " + firmwareType;
            // The firmware caption is appended to the existing OS text, for example "<caption>,
            // IPMI Firmware: <type>".
            aJsonObj.put("agent_os_version", osString + ipmiCaption);

            aJsonObj.put("ipmi_mac_address", IpmiUtil.getMACAddress());
        }

        if(aCheckIPMIOptions.isCheckNM()) {

            // Node Manager is queried over the KCS protocol, through a command object built from
            // that config.
            BmcInterfaceConfig config =  BmcInterfaceConfig.custom().withProtocol(BmcProtocol.KCS).build();
            NodeManagerCommand nmCmd = new NodeManagerCommand(config);

            try {
                // All three queries run before any key is written. If one of them throws, the JSON
                // object is left unchanged and only a warning is logged.
                String version = nmCmd.getVersion();
                String versionStr = nmCmd.getVersionType();
                NMCapabilitiesBean nmCapBean =  nmCmd.getNMCapabilities();
                // sets the use
                String use = StringUtil.apendStrings((String) aJsonObj.get("use"), ", " , versionStr);
                aJsonObj.put("use", use);

                String agent_os_version = StringUtil.apendStrings(
                            (String) aJsonObj.get("agent_os_version"),
                        ", Node Manager Version: ", version);
                aJsonObj.put("agent_os_version", agent_os_version);

                // NM parameters
                aJsonObj.put("max_power_limit", String.valueOf(nmCapBean.getMaxPowerLimit()));
                aJsonObj.put("min_power_limit", String.valueOf(nmCapBean.getMinPowerLimit()));
                // The correction times are divided by 1000 before being stored. The other limits
                // and periods are stored as returned.
                aJsonObj.put("max_correction_time", String.valueOf(nmCapBean.getMaxCorrectionTime()/1000));
                aJsonObj.put("min_correction_time", String.valueOf(nmCapBean.getMinCorrectionTime()/1000));
                aJsonObj.put("max_report_period", String.valueOf(nmCapBean.getMaxStatReportingPeriod()));
                aJsonObj.put("min_report_period", String.valueOf(nmCapBean.getMinStatReportingPeriod()));
                aJsonObj.put("power_limit_type", String.valueOf(nmCapBean.getPowerLimitType()));
                aJsonObj.put("power_limit_base", String.valueOf(nmCapBean.getPowerLimitBase()));

            } catch (Exception e) {
                logger.warn("Generate nm info failure.", e);
            }
        }
    }

    private static String retrieveIpv6(final SsmIPMI ssmIpmi, final String ipv4) {
        List<Ipv6Data> ipv6s;
        try {
            ipv6s = ssmIpmi.getIPv6s();
        } catch (Exception e) {
            return ipv4;
        }

        if (ipv6s.isEmpty()) {
            return ipv4;
        }

        Optional<Ipv6Data> ipv6Opt;

        ipv6Opt = filterIPv6WithType(ipv6s, Ipv6AddressTypeEnum.GLOBAL);
        if (ipv6Opt.isPresent()) {
            return ipv6Opt.get().getAddress();
        }

        ipv6Opt = filterIPv6WithType(ipv6s, Ipv6AddressTypeEnum.UNIQUE_LOCAL);
        if (ipv6Opt.isPresent()) {
            return ipv6Opt.get().getAddress();
        }

        ipv6Opt = filterIPv6WithType(ipv6s, Ipv6AddressTypeEnum.LINK_LOCAL);
        if (ipv6Opt.isPresent()) {
            return ipv6Opt.get().getAddress();
        }

        // No address matched a known scope type, so the first address in the list is used.
        return ipv6s.get(0).getAddress();
    }

    private static Optional<Ipv6Data> filterIPv6WithType(final List<Ipv6Data> ipv6s,
                                                         final Ipv6AddressTypeEnum type) {
        // findAny returns some matching entry. When several addresses share a type, which one is
        // returned is not fixed by the stream contract.
        return ipv6s.stream().filter(ip6 -> ip6.getAddressType() == type).findAny();
    }

    private static String getSSMKVMtype(String aIpmiType) {

        // The firmware type is not used: every input yields "ipmi_host".
        return "ipmi_host";

    }

    /**
     * The summary must be a JSON array whose first element is an object with "Caption" and "CSD
     * Version". The two values are joined by a space and trimmed, so {"Caption":"A","CSD
     * Version":""} gives "A".
     */
    private static String getOSinfo(String aSummary) {
        org.json.simple.JSONArray content = (org.json.simple.JSONArray) JSONValue.parse(aSummary);
        JSONObject osInfo = (org.json.simple.JSONObject) content.get(0);
        String OSinfo = osInfo.get("Caption").toString() + " " + osInfo.get("CSD Version").toString();
        return OSinfo.trim();
    }

    private static boolean isTargetPluginObject(IPluginExecutionContext aPEC,
                                                String aActionName,
                                                IPluginObject aPluginObj) {
        IActionObject action = aPEC.getAction(aActionName);
        if(null == action) {
            return false;
        }

        IPluginObject plugin = action.getPlugin();

        // Plugins are matched by name, not by instance identity.
        return aPluginObj.getPluginName().equals(plugin.getPluginName());
    }

}
