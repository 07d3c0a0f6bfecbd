/*
 * Turns a CPU fault data string into a JSON object with CpuIndex, Subtype and RootCause. Only the
 * CPU index is decoded, from the last two characters: 80 gives 1, 81 gives 2 and anything else NA.
 * The other two keys are always NA, and key order follows HashMap iteration.
 */
package com.velvera.ssm.sysinfo.element.bioslog.impl;

import com.google.gson.Gson;

import java.util.HashMap;
import java.util.Map;

public class GenericLogDecoder extends AbstractLogDataDecoder {

    @Override
    protected String getCPUFaultString(String aData) {
        Gson                   gson = new Gson();
        Map<String, Object>     map = new HashMap<String, Object>();
        StringBuilder        handle = new StringBuilder() ;
        
        if(aData.endsWith("80"))  {
            map.put("CpuIndex", 1);
        } else if(aData.endsWith("81"))  {
            map.put("CpuIndex", 2);
        } else {
            map.put("CpuIndex", "NA");
        }         
        map.put("Subtype", "NA");
        map.put("RootCause", "NA");
        handle.append(gson.toJson(map));        
        return handle.toString();
    }

}
