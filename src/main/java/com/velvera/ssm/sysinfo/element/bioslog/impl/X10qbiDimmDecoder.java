/*
 * Builds a DIMM slot label from the inherited mChannel and mDimm fields, or returns null when
 * validDimmData rejects the input.
 */
package com.velvera.ssm.sysinfo.element.bioslog.impl;

public class X10qbiDimmDecoder extends AbstractDimmDataDecoder {

    public X10qbiDimmDecoder() {
        super();
    }
    
    @Override
    public String decodeDimmData(String aDimmData) {
        String result = null;
        
        if (!validDimmData(aDimmData)) {
            return result;
        }
        
        // Channel 0 maps to A, so mChannel 1 and mDimm 0 give DIMMB1.
        String channelString = Character.toString((char) ('A' + mChannel));
        String dimmString    = String.valueOf(mDimm + 1);
        
        result = String.join("", "DIMM", channelString, dimmString);
        
        return result;

    }

}
