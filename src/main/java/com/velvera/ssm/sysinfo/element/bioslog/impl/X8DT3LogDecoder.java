/*
 * Decodes a CPU fault data string into JSON. CpuIndex comes from the trailing two characters and
 * Subtype from characters 4-5, while RootCause is always NA. Only six subtype codes are
 * recognised, and anything else yields NA.
 */
package com.velvera.ssm.sysinfo.element.bioslog.impl;

import com.google.gson.Gson;

import java.util.HashMap;
import java.util.Map;

public class X8DT3LogDecoder extends AbstractLogDataDecoder {

    public X8DT3LogDecoder() {
        super();
    }
    
    @Override
    protected String getCPUFaultString(String aData) {
        // CpuIndex holds an Integer for 80 or 81 and the string NA otherwise, so JSON readers see
        // either a number or a string.
        Map<String, Object>     map = new HashMap<String, Object>();
        StringBuilder handle = new StringBuilder();

        // Bios information and decode data
        // 01 FF FF FF FF FF FF FF FF 03 42 03 10 10 03 12
        // 11 01 03 11 01 00
        // 80 B0 2C 3D 94
        if (aData.endsWith("80")) {
            map.put("CpuIndex", 1);
        } else if (aData.endsWith("81")) {
            map.put("CpuIndex", 2);
        } else {
            map.put("CpuIndex", "NA");
        }

        // Matching is exact and case-sensitive, so 1A gives MSID Mismatch Error but 1a falls
        // through to NA; a string shorter than six characters throws
        // StringIndexOutOfBoundsException.
        String tag = aData.substring(4, 6);

        if (tag.equals("08")) {
            map.put("Subtype", "CMPD PMREQ Error");            
        } else if (tag.equals("0A")) {
            map.put("Subtype", "Illegal PMREQ Error");
        } else if (tag.equals("0D")) {
            map.put("Subtype", "SState Error");
        } else if (tag.equals("11")) {
            map.put("Subtype", "Invalid VID Controller Error");
        } else if (tag.equals("1A")) {
            map.put("Subtype", "MSID Mismatch Error");
        } else if (tag.equals("20")) {
            map.put("Subtype", "QPI Training Error");            
        } else {
            map.put("Subtype", "NA");
        }
        map.put("RootCause", "NA");
        
        Gson gson = new Gson();
        handle.append(gson.toJson(map));
        return handle.toString();
    }

}
