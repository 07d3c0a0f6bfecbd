/*
 * Redfish command whose mode call PATCHes one setting on the first manager's OEM lockdown
 * resource. Connection, credentials and error mapping come from RedfishCommand.
 */
package com.velvera.ssm.bmc.oem;

import com.velvera.ssm.bmc.BmcInterfaceConfig;
import com.velvera.ssm.bmc.RedfishCommand;
import com.velvera.ssm.bmc.exception.BMCCommandRequestException;
import com.velvera.ssm.bmc.exception.UnsupportedBMCException;

import java.util.Collections;

/**
 * Turns the BMC's system lockdown mode (no firmware or setting changes) on or off.
 */
public class SetSystemLockdownCommand extends RedfishCommand {
	static final String LOCKDOWN_PATH = REDFISH_ROOT + "/Managers/1/Oem/Velvera/SysLockdown";

	public SetSystemLockdownCommand( BmcInterfaceConfig aConfig ) {
		super( aConfig );
	}

	public void mode( boolean aEnabled ) throws UnsupportedBMCException, BMCCommandRequestException {
		// The body is a single map entry, SysLockdownEnabled to aEnabled; false turns lockdown
		// mode off.
		request( "PATCH", LOCKDOWN_PATH, Collections.singletonMap( "SysLockdownEnabled", aEnabled ) );
	}
}
