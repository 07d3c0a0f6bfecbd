/*
 * Walks the host interface structure to reach its protocol records.
 */
package com.velvera.ssm.sysinfo.smbios.table;

import com.velvera.ssm.sysinfo.smbios.AbstractSmBiosTable;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * SMBIOS type 42, management controller host interface. Its protocol records follow the
 * interface specific data; Redfish over IP records (type 4) become RedfishProtocolRecord.
 */
public class Type42 extends AbstractSmBiosTable {

    public Type42(byte[] aData, List<String> aStrings) {
        super(aData, aStrings);
    }

    /**
     * Records of other protocols are returned as their raw bytes.
     */
    public List<Object> getProtoclRecords() {
        List<Object> records = new ArrayList<>();
        // Byte 5 is the length of the interface data that starts at 6, so the record count sits
        // right after that data; e.g. a length of 9 puts the count at 0x0F.
        int pos = 0x06 + getByte(0x05);
        int count = getByte(pos++);
        // Each record is a type byte, a length byte and that many data bytes; the walk stops after
        // count records or when no full record header remains.
        for (int i = 0; i < count && pos + 2 <= mData.length; i++) {
            int type = getByte(pos);
            int len = getByte(pos + 1);
            // Data is cut at the end of the structure, so a record that claims more bytes gets
            // fewer.
            byte[] data = Arrays.copyOfRange(mData, pos + 2, Math.min(pos + 2 + len, mData.length));
            records.add(4 == type ? new RedfishProtocolRecord(data) : data);
            pos += 2 + len;
        }
        return records;
    }
}
