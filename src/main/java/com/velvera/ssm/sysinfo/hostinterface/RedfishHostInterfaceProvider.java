/*
 * Reads the Redfish service address from SMBIOS. It takes the first type 42 table, picks the first
 * Redfish protocol record inside it, and copies that record's IP address and port into a new host
 * interface. An empty result comes back when no such table or record exists.
 */
package com.velvera.ssm.sysinfo.hostinterface;

import com.velvera.ssm.sysinfo.smbios.ISmBiosProvider;
import com.velvera.ssm.sysinfo.smbios.ISmBiosTable;
import com.velvera.ssm.sysinfo.smbios.table.RedfishProtocolRecord;
import com.velvera.ssm.sysinfo.smbios.table.Type42;

import java.util.List;
import java.util.Optional;

public class RedfishHostInterfaceProvider implements IRedfishHostInterfaceProvider {

    @Override
    public Optional<RedfishHostInterface> getHostInterface(ISmBiosProvider smBiosProvider) {
        // 0x2A is 42, matching the Type42 cast below.
        List<ISmBiosTable> smBiosTable = smBiosProvider.getTablesByType(0x2A);
        if (smBiosTable.isEmpty()) {
            return Optional.empty();
        }
        // Only the first table is used, and any further type 42 tables are ignored. The cast
        // relies on the provider returning Type42 objects for this type.
        Type42 type42 = (Type42) smBiosTable.get(0);
        // Protocol records of other kinds are skipped, and the first Redfish one wins.
        Optional<RedfishProtocolRecord> redfishProtocolRecordOpt = type42.getProtoclRecords().stream()
                .filter(RedfishProtocolRecord.class::isInstance)
                .map(RedfishProtocolRecord.class::cast)
                .findFirst();

        if (!redfishProtocolRecordOpt.isPresent()) {
            return Optional.empty();
        }

        RedfishProtocolRecord redfishProtocolRecord = redfishProtocolRecordOpt.get();

        RedfishHostInterface redfishHostInterface = new RedfishHostInterface();
        redfishHostInterface.setAddress(redfishProtocolRecord.getServiceIpAddress());
        redfishHostInterface.setPort(redfishProtocolRecord.getServiceIpPort());

        return Optional.of(redfishHostInterface);
    }
}
