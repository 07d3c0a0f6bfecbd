/*
 * Locates the bundled MegaCli and storcli executables for the current OS and word size, removes
 * their log files from the working directory, and turns storcli JSON output into a flat map.
 * Executables are looked up only in BASE_PATH, which is fixed at class load. Word size comes from
 * uname on Linux and from the ComputerSystem element elsewhere. getContentByAdapterId picks one
 * controller out of a multi-controller document, and getContentMap flattens such a document into
 * dotted keys through the recursive convertJsonToMap.
 */
package com.velvera.ssm.sysinfo.util;

import com.google.common.base.Strings;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.velvera.ssm.common.PlatformUtil;
import com.velvera.ssm.common.SD5HomeUtil;
import com.velvera.ssm.common.StringUtil;
import com.velvera.ssm.common.io.FileFinder;
import com.velvera.ssm.common.io.FileUtil;
import com.velvera.ssm.common.json.JsonUtil;
import com.velvera.ssm.plugin.ExitCodeEnum;
import com.velvera.ssm.plugin.IPluginState;
import com.velvera.ssm.plugin.PluginExecutionException;
import com.velvera.ssm.plugin.PluginInvocater;
import com.velvera.ssm.sysinfo.cli.SysInfoNameEnum;
import com.velvera.ssm.sysinfo.core.IElement;
import com.velvera.ssm.sysinfo.core.OSPlatform;
import com.velvera.ssm.sysinfo.element.computersystem.impl.ComputerSystem;

import java.io.File;
import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class LSIUtil {
    private static Logger logger = LoggerFactory
            .getLogger(LSIUtil.class);
    private static final String BASE_PATH;

    static {
        // Prefers ./libs/native/ relative to the working directory and falls back to the path
        // SD5HomeUtil builds when that folder is absent.
        String path = "." + File.separator + "libs" + File.separator + "native" + File.separator;
        if (!FileUtil.isExist(path)) {
            path = SD5HomeUtil.getPath("libs" + File.separator + "native"
                    + File.separator);
        }
        BASE_PATH = path;
    }

    /**
     * Returns the path of the matching MegaCli binary after marking it executable, or null when it
     * is not in BASE_PATH.
     */
    public static String getMegaCliPath() {
        FileFinder ff = new FileFinder(new String[] { BASE_PATH });
        File file = null;
        if (PlatformUtil.isLinux()) {
            if (is64BitLinux()) {
                file = ff.find("MegaCli64");
            } else {
                file = ff.find("MegaCli");
            }
        } else {
            // new method get the windows setting

            IElement element = OSPlatform.getDefaultSysInfoFactory()
                    .getObject(SysInfoNameEnum.computersystem).getFirst();
            // When no ComputerSystem element is available, the 64-bit binary is chosen.
            boolean is64BitOS = true;
            if (null != element) {
                ComputerSystem cs = (ComputerSystem) element;
                is64BitOS = cs.is64BitOS();
            }
            if (is64BitOS) {
                file = ff.find("MegaCli64.exe");
            } else {
                file = ff.find("MegaCli.exe");
            }

        }
        if (null != file) {
            file.setExecutable(true);
            return file.getPath();
        } else {
            return null;
        }
    }
    
    /**
     * Same lookup as getMegaCliPath using the storcli names, with debug logs around the
     * ComputerSystem query.
     */
    public static String getStorCliPath() {
        FileFinder ff = new FileFinder(new String[] { BASE_PATH });
        File file = null;
        if (PlatformUtil.isLinux()) {
            if (is64BitLinux()) {
                file = ff.find("storcli64");
            } else {
                file = ff.find("storcli");
            }
        } else {
            //new method get the windows setting
            logger.debug("init computersystem");
            IElement element = OSPlatform.getDefaultSysInfoFactory().getObject(SysInfoNameEnum.computersystem).getFirst();
            logger.debug("init computersystem done");
            boolean is64BitOS = true;            
            if (null != element){
            	ComputerSystem cs = (ComputerSystem) element;
                is64BitOS = cs.is64BitOS();
            }       
            logger.debug("check os type is64BitOS: {} and find storcli", is64BitOS);
            if (is64BitOS) {   
                file = ff.find("storcli64.exe");
            } else { 
                file = ff.find("storcli.exe"); 
            }
            logger.debug("find storcli result: {}", (file != null) ? file.getAbsolutePath():"Unkown");
        }
        if (null != file) {
            file.setExecutable(true);
            return file.getPath();
        } else {
            return null;
        }
    }    

    /**
     * Looks only for MegaCli.exe, leaves its permissions unchanged, and returns null on Linux or
     * when the file is not found.
     */
    public static String getMegaCliOnWindows() {
        FileFinder ff = new FileFinder(new String[] { BASE_PATH });
        File file = null;
        if (PlatformUtil.isLinux()) {
            return null;
        } else {
            file = ff.find("MegaCli.exe");       
        }
        if (null != file) {
            return file.getPath();
        } else {
            return null;
        }
    }

    private static boolean is64BitLinux() {
        // uname -m -p prints the machine and processor names; output such as "x86_64 x86_64"
        // contains _64 and gives true, while any other text, a non-OK exit code or a
        // PluginExecutionException gives false.
        String[] cmd = { "/bin/sh", "-c", "uname -m -p" };
        boolean is64 = false;
        try {
            IPluginState status = PluginInvocater.execute(cmd);
            if (status.getExitCode() == ExitCodeEnum.OK) {
                is64 = status.getSummary().indexOf("_64") != -1;
            }
        } catch (PluginExecutionException e) {
            // default will be 32 bit
        }
        return is64;
    }

    public static void clearTempFiles(){
        //clear CmdTool.log
        logger.debug("clear storcli temp files.");
        // Each log file has its own try block, so a failed delete of CmdTool.log still lets
        // MegaSAS.log be removed; failures are only logged.
        try {            
            FileFinder ff = new FileFinder(new String[] { "." + File.separator });
            File file = ff.find("CmdTool.log");
            if(file != null){
                FileUtil.delete(file.getAbsolutePath());
            }
        } catch (IOException e) {
            logger.warn("Remove megacli temp file failed: {}", e.getMessage());
        }
        
        //clear MegaSAS.log
        try {            
            FileFinder ff = new FileFinder(new String[] { "." + File.separator });
            File file = ff.find("MegaSAS.log");
            if(file != null){
                FileUtil.delete(file.getAbsolutePath());
            }
        } catch (IOException e) {
            logger.warn("Remove megacli temp file failed: {}", e.getMessage());
        }
    }
    
    /**
     * Expects an object with a Controllers array whose entries carry Command Status.Controller as
     * an int, and returns the first entry whose id equals aAdapterId as JSON text. With
     * controllers 0 and 1 and aAdapterId 1, the second entry is returned; non-JSON input or no
     * match gives an empty string.
     */
    public static String getContentByAdapterId(int aAdapterId, String aAllContent) {
        if (!JsonUtil.isJson(aAllContent)) {
            logger.debug("The content is not json format. content:{}", aAllContent);
            return "";
        }
        JsonElement ele = JsonUtil.parse(aAllContent);
        JsonArray controllers = ele.getAsJsonObject().get("Controllers").getAsJsonArray();

        for (JsonElement c : controllers) {
            int cId =
                    c.getAsJsonObject().get("Command Status").getAsJsonObject().get("Controller")
                            .getAsInt();
            if (cId == aAdapterId) {
                return c.toString();
            }
        }

        logger.debug("content dose not contain adapter id: {}", aAdapterId);
        return "";
    }
    
    public static Map<String, String>  getContentMap(final String aContent) {
        // Null is returned for null, empty or non-JSON input. Otherwise
        // {"a":{"b":1,"c":[{"d":"x"}]}} becomes a.b=1 and a.c.d=x, with every value as text.
        if (Strings.isNullOrEmpty(aContent)) {
            return null;
        }
        if (!JsonUtil.isJson(aContent)) {
            return null;
        }

        final JsonObject contentObj = JsonUtil.parse(aContent).getAsJsonObject();
        Map<String, JsonElement>  map = null;
        final Map<String, String> convertMap = new LinkedHashMap<>();
        // Every value is a leaf, a primitive or JSON null; JSON null maps to a null value.
        map = convertJsonToMap("",contentObj );        
        map.entrySet().forEach(e -> {
            final String s = convertMap.put(e.getKey(), e.getValue().isJsonNull() ? null : e.getValue().getAsString());
        });
        return convertMap;
    }
    
    /**
     * Keys join parent and child names with a dot. Array elements add no index, so they share
     * their parent's key, and a later element's value replaces an earlier one under the same key
     * while keeping the first insertion position: for c:[{d:x},{d:y}] the map holds c.d=y.
     * Primitive array entries, and a primitive passed at the top, produce no keys.
     */
    private static Map<String, JsonElement> convertJsonToMap(String aPrefixKey, JsonElement aElement){
        Map<String, JsonElement>  map = new LinkedHashMap<>();
        // An empty prefix marks the top level, so top-level keys get no leading dot.
        final String prefix = aPrefixKey.length() == 0?"":aPrefixKey + "."; 
        if (aElement.isJsonObject()){
            
            aElement.getAsJsonObject().entrySet().forEach(e -> {
                String key = StringUtil.apendStrings
                                            (prefix,e.getKey());
                Map<String, JsonElement>  childMap = null;
                // Objects and arrays recurse with the joined key, and their leaves are merged into
                // this map; primitives and JSON null are stored directly.
                if (e.getValue().isJsonArray() || e.getValue().isJsonObject()){
                    childMap = convertJsonToMap(key, e.getValue());
                } else {                    
                    map.put(key, e.getValue());
                }
                if (childMap != null ){
                    childMap.entrySet().forEach(en -> {
                        final JsonElement element = map.put(en.getKey(), en.getValue());
                    });
                }
            });
        } else if (aElement.isJsonArray()){
            aElement.getAsJsonArray().forEach(e -> {
                Map<String, JsonElement>  childMap = convertJsonToMap(aPrefixKey, e);
                if (childMap != null ){
                    childMap.entrySet().forEach(en -> {
                        final JsonElement element = map.put(en.getKey(), en.getValue());
                    });
                }
            });
        }
        
        return map;
    }

}
