/*
 * Jackson-mapped body of the firmware versions resource. Fields are bound by their annotations,
 * and unknown properties are ignored.
 */
package com.velvera.ssm.redfish.firmware;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * BIOS and microcode capsule versions the BMC keeps besides the running BIOS.
 */
@JsonIgnoreProperties( ignoreUnknown = true )
public class FwVersions {
	@JsonProperty( "BackupBIOSVersion" )
	private String backupBiosVersion;
	@JsonProperty( "GoldenBIOSVersion" )
	private String goldenBiosVersion;
	@JsonProperty( "StagingBIOSVersion" )
	private String stagingBiosVersion;
	@JsonProperty( "UFFN" )
	private String uffn;
	@JsonProperty( "MCUCapsuleVersion" )
	private String mcuCapsuleVersion;
	@JsonProperty( "StagingMCUCapsuleVersion" )
	private String stagingMcuCapsuleVersion;

	/**
	 * Versions the service leaves out read "N/A".
	 */
	public FwVersions() {
		// Jackson uses this no-argument constructor and then sets only the fields present in the
		// JSON, so absent ones keep N/A.
		this( "N/A" );
	}

	/**
	 * Every version set to aValue.
	 */
	public FwVersions( String aValue ) {
		// This form builds the all-N/A placeholder that RedfishSysinfoHelper returns when nothing
		// can be read.
		backupBiosVersion = goldenBiosVersion = stagingBiosVersion = uffn = mcuCapsuleVersion = stagingMcuCapsuleVersion = aValue;
	}

	public String getBackupBiosVersion() {
		return backupBiosVersion;
	}

	public String getGoldenBiosVersion() {
		return goldenBiosVersion;
	}

	public String getStagingBiosVersion() {
		return stagingBiosVersion;
	}

	public String getUffn() {
		return uffn;
	}

	public String getMcuCapsuleVersion() {
		return mcuCapsuleVersion;
	}

	public String getStagingMcuCapsuleVersion() {
		return stagingMcuCapsuleVersion;
	}
}
