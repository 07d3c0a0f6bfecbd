/*
 * Builds labels such as P1_DIMMA1 from the inherited zero-based CPU, channel and DIMM indexes, or
 * returns null when validDimmData rejects the input.
 */
package com.velvera.ssm.sysinfo.element.bioslog.impl;

public class X9NX10DimmDecoder extends AbstractDimmDataDecoder {

    public X9NX10DimmDecoder() {
        super();
    }
    
    @Override
    public String decodeDimmData(String aDimmData) {
        String result = null;
        
        if (!validDimmData(aDimmData)) {
            return result;
        }
        
        String cpuString     = String.valueOf(mCpu + 1);
        // Channel letters continue across CPUs, four per CPU, so mCpu 1, mChannel 2 and mDimm 0
        // give 'A' + 6 and the label P2_DIMMG1.
        String channelString = Character.toString((char) ('A' + mChannel + mCpu * 4));
        String dimmString    = String.valueOf(mDimm + 1);
        
        result = String.join("", "P", cpuString, "_DIMM", channelString, dimmString);
        
        return result;

    }

}
