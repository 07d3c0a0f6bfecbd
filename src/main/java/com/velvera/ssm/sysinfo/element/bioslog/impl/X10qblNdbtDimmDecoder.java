/*
 * Builds a slot label like the sample below from the inherited zero-based CPU, channel and DIMM
 * indexes, or returns null when validDimmData rejects the input.
 */
package com.velvera.ssm.sysinfo.element.bioslog.impl;

public class X10qblNdbtDimmDecoder extends AbstractDimmDataDecoder {

    public X10qblNdbtDimmDecoder() {
        super();
    }
    
    //P1M1-DIMMA1
    @Override
    public String decodeDimmData(String aDimmData) {
        String result = null;
        
        if (!validDimmData(aDimmData)) {
            return result;
        }
        
        String cpuString     = String.valueOf(mCpu + 1);
        String channelString = Character.toString((char) ('A' + mChannel));
        String dimmString    = String.valueOf(mDimm + 1);
        
        // The M1 part is fixed, so mCpu 1, mChannel 2 and mDimm 1 give P2M1-DIMMC2.
        result = String.join("", "P", cpuString, "M1", "-DIMM", channelString, dimmString);
        
        return result;

    }

}
