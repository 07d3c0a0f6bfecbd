/*
 * Adds firmware versions read over Redfish to the records of a wrapped BiosInfo. getRecords
 * fetches the wrapped records, and postHandle finds the host interface through the SMBIOS
 * provider. It then obtains BMC credentials, builds an UpdateFwServiceResourceController, and
 * copies backup, golden, staging, UFFN and MCU capsule versions into every row. If the host
 * interface or the credentials are missing, the wrapped records come back unchanged.
 */
package com.velvera.ssm.sysinfo.element.bios.impl;

import com.velvera.ssm.bmc.credential.BMCCredential;
import com.velvera.ssm.bmc.credential.BMCCredentialProviderException;
import com.velvera.ssm.bmc.credential.IBMCCredentialProvider;
import com.velvera.ssm.redfish.firmware.FwVersions;
import com.velvera.ssm.redfish.firmware.UpdateFwServiceResourceController;
import com.velvera.ssm.redfish.utils.RedfishSysinfoHelper;
import com.velvera.ssm.sysinfo.core.ISysInfoSupport;
import com.velvera.ssm.sysinfo.element.bios.BiosEnum;
import com.velvera.ssm.sysinfo.hostinterface.IRedfishHostInterfaceProvider;
import com.velvera.ssm.sysinfo.hostinterface.RedfishHostInterface;
import com.velvera.ssm.sysinfo.hostinterface.RedfishResourceControllerProvider;

import java.util.Optional;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class AgentBiosInfo extends BiosInfo {
  private static Logger logger = LoggerFactory.getLogger(AgentBiosInfo.class);
  private static Logger hostinterfaceLogger = LoggerFactory.getLogger("hostinterfaceLogger");
  private IRedfishHostInterfaceProvider redfishHostInterfaceProvider;
  private IBMCCredentialProvider bmcCredentialProvider;
  private UpdateFwServiceResourceController resourceController;
  private BiosInfo biosinfo;
  
  public AgentBiosInfo(ISysInfoSupport aSysInfoSupport, BiosInfo biosinfo,
      IRedfishHostInterfaceProvider hostInterfaceController,
      IBMCCredentialProvider credentialProvider) {
    super(aSysInfoSupport);
    this.redfishHostInterfaceProvider = hostInterfaceController;
    this.bmcCredentialProvider = credentialProvider;
    this.biosinfo = biosinfo;
  }

  @Override
  public String[][] getRecords() {
    return postHandle(biosinfo.getRecords());
  }
  
  /**
   * Rows are modified in place, so the array returned by the wrapped BiosInfo is itself changed
   * and then returned.
   */
  private String[][] postHandle(String[][] records) {
    Optional<RedfishHostInterface> redfishHostInterfaceOpt = redfishHostInterfaceProvider
        .getHostInterface(mSysInfoSupport.getSmBiosProvider());
    // Without a host interface there is no Redfish endpoint to query, so the plain records are
    // returned.
    if (!redfishHostInterfaceOpt.isPresent()) {
      hostinterfaceLogger.info("No valid redfish host interface found.");
      return records;
    }
    BMCCredential bmcCredential;
    try {
      bmcCredential = bmcCredentialProvider.getBMCCredential();
    } catch (BMCCredentialProviderException e) {
      hostinterfaceLogger.warn("No BMC Credential found.", e);
      return records;
    }
    
    try {
      resourceController = RedfishResourceControllerProvider.provide(
          UpdateFwServiceResourceController.class, redfishHostInterfaceOpt.get(), bmcCredential);
    } catch (Exception ex) {
      logger.error("Falied to get UpdateFwServiceResourceController", ex);
    }

    FwVersions versions = RedfishSysinfoHelper.getFwVersions(resourceController);
    // Each row gets the same six version values, written at the column indexes BiosEnum assigns.
    // An empty records array is returned as is.
    for (int i = 0; i < records.length; i++) {
      records[i][BiosEnum.BACKUP_VERSION.getIndex()] = versions.getBackupBiosVersion();
      records[i][BiosEnum.GOLDEN_VERSION.getIndex()] = versions.getGoldenBiosVersion();
      records[i][BiosEnum.STAGING_VERSION.getIndex()] = versions.getStagingBiosVersion();
      records[i][BiosEnum.UFFN.getIndex()] = versions.getUffn();
      records[i][BiosEnum.MCU_CAPSULE_VERSION.getIndex()] = versions.getMcuCapsuleVersion();
      records[i][BiosEnum.STAGING_MCU_CAPSULE_VERSION.getIndex()] =
          versions.getStagingMcuCapsuleVersion();
    }
    return records;
  }
}
