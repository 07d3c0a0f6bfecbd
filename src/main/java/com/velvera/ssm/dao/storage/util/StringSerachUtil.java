/*
 * Regex helpers that report where the last non-overlapping match of a pattern begins or ends in a
 * string, and that use this to read a slot number found after a serial number; each returns -1
 * when nothing is found.
 */
package com.velvera.ssm.dao.storage.util;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class StringSerachUtil {

    public static int findBeginIndex(String inputStr,String patternStr){
        int w = -1;
        Pattern pattern = Pattern.compile(patternStr);
        Matcher matcher = pattern.matcher(inputStr);

        // Each find resumes at the previous match's end, so overlapping matches are skipped; w
        // ends as the start of the last match, or stays -1 if none is found.
        for(boolean matchFound = matcher.find();matchFound;matchFound = matcher.find(matcher.end())){		
            w = matcher.start();
            if(matcher.end() + 1 > inputStr.length()){
                break;
            }
        }
        return w;
    }

    public static int findEndIndex(String inputStr,String patternStr){
        int w = -1;
        Pattern pattern = Pattern.compile(patternStr);
        Matcher matcher = pattern.matcher(inputStr);

        for(boolean matchFound = matcher.find();matchFound;matchFound = matcher.find(matcher.end())){		
            w = matcher.end();
            if(matcher.end() + 1 > inputStr.length()){
                break;
            }
        }
        return w;
    }

    public static int findSlotNumberBySN(String aInputStr,String aSN) {
        String slotStr;
        int eIndex;
        int sIndex;

        int slotId = -1;
        // The serial number is quoted so its regex characters match literally; the trailing .*
        // stops at a line terminator, so w lands at the end of the line holding the serial number.
        String patternStr = "Port.*\\:*."+Pattern.quote(aSN)+".*";
        int w = findEndIndex(aInputStr,patternStr);
        if(w == -1 ) {
            return slotId;
        }

        // The slot text runs from four characters past w up to the next colon. For "Port 0:
        // SN1\nBay 5: x", w is 11, sIndex 15 and eIndex 17, which gives "5". With no colon after
        // w, eIndex is w-1 and -1 is returned; unparsable text also leaves -1.
        sIndex = w + 4;
        eIndex = w +  aInputStr.substring(w).indexOf(":");
        if (sIndex >= eIndex) {
            return slotId ;
        }

        slotStr = aInputStr.substring(sIndex,eIndex).trim();
        try {
            slotId = Integer.parseInt(slotStr);
        } catch (Exception e) {
            // ignore
        }

        return slotId;
    }

}
