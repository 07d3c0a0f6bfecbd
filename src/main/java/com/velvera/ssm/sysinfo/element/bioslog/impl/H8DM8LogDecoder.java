/*
 * Decodes a CPU fault data string for this board into JSON. The CPU index comes from the trailing
 * two characters and the HT link root cause from characters 4-5, while the subtype is always HT
 * Sync Flood Error. The JSON is printed to standard output as well as returned.
 */
package com.velvera.ssm.sysinfo.element.bioslog.impl;

import com.google.gson.Gson;

import java.util.HashMap;
import java.util.Map;

public class H8DM8LogDecoder extends AbstractLogDataDecoder {
    
    @Override
    protected String getCPUFaultString(String aData) {
        Gson                   gson = new Gson();
        Map<String, Object>     map = new HashMap<String, Object>();
        map.put("CpuIndex", 1);
        StringBuilder        handle = new StringBuilder() ;
        
        //Bios information and decode data
        //01 FF FF FF FF FF FF FF FF 03 42 03 10 10 03 12
        //                               11 01 03 11 01 00
        //                                     80 B0 2C 3D 94 
        if(aData.endsWith("80"))  {
            map.put("CpuIndex", 1);
        } else if(aData.endsWith("81"))  {
            map.put("CpuIndex", 2);
        } else {
            map.put("CpuIndex", "NA");
        }       
        
        // Characters 4-5 are the third two-digit group of the string; a string starting 0A0B01
        // gives 01 and so HT link(1), any other group gives NA, and a string shorter than six
        // characters throws StringIndexOutOfBoundsException.
        String link = aData.substring(4, 6);
        if(link.equals("00"))  {
            map.put("RootCause", "HT link(0) has error");
        } else if(link.equals("01"))  {
            map.put("RootCause", "HT link(1) has error");
        } else if(link.equals("02"))  {
            map.put("RootCause", "HT link(2) has error");
        } else {
            map.put("RootCause", "NA");
        }
        
        
        map.put("Subtype", "HT Sync Flood Error");
        System.out.println(gson.toJson(map));
        handle.append(gson.toJson(map));
        return handle.toString();
    }

    
}
