/*
 * Turns lspci-style text, one device per line, into a map from slot to device name. The slot is
 * the text before the first space, and any "(rev" suffix is cut from the name.
 */
package com.velvera.ssm.sysinfo.command.impl;

import java.util.HashMap;
import java.util.Map;
import java.util.StringTokenizer;

class NetworkAdpaterSlotCmdUtil {
    private NetworkAdpaterSlotCmdUtil() {};
    /**
     * Null input gives null. A line with no space makes indexOf return -1, so substring throws
     * StringIndexOutOfBoundsException. When two lines share a slot, HashMap.put keeps only the
     * later name.
     */
    public static Object extractDataMap(String aContent) {
        String strSlot = "";
        String strTemp = "";
        String strIndex1 = "Ethernet controller:";
        String strIndex2 = "Bridge:";

        Map<String, String> pciDevices = new HashMap<String, String>();

        if (null == aContent) {
            return null;
        }

        StringTokenizer st = new StringTokenizer(aContent, "\n");
        while (st.hasMoreTokens()) {
            String strEthernet = st.nextToken();
            strEthernet = (strEthernet.trim().equals(""))
                ? aContent : strEthernet.trim();
            strSlot = strEthernet.substring(0,
                strEthernet.indexOf(" "));
            if (-1 != strEthernet.indexOf(strIndex1)) {
                strTemp = strEthernet.substring(
                    strEthernet.indexOf(strIndex1)
                    + strIndex1.length()).trim();
            } else if (-1 != strEthernet.indexOf(strIndex2)) {
                strTemp = strEthernet.substring(
                    strEthernet.indexOf(strIndex2)
                    + strIndex2.length()).trim();
            } else {
                // With neither label present, the name is everything after the first space.
                strTemp = strEthernet.substring(
                    strEthernet.indexOf(" ")
                    + " ".length()).trim();
            }
            // Example: "00:03.0 Ethernet controller: Example NIC (rev 01)" gives key "00:03.0" and
            // value "Example NIC".
            if (strTemp.indexOf("(rev") != -1) {
                strTemp = strTemp.substring(0,
                    strTemp.indexOf("(rev")).trim();
            }

            pciDevices.put(strSlot, strTemp);
        }

        return pciDevices;
    }
}
