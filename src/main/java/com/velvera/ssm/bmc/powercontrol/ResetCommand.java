/*
 * Redfish command that restarts the first manager by posting the Manager.Reset action. Addressing,
 * credentials and the mapping of 404 or 405 to UnsupportedBMCException are handled by
 * RedfishCommand.
 */
package com.velvera.ssm.bmc.powercontrol;

import com.velvera.ssm.bmc.BmcInterfaceConfig;
import com.velvera.ssm.bmc.RedfishCommand;
import com.velvera.ssm.bmc.exception.BMCCommandRequestException;
import com.velvera.ssm.bmc.exception.UnsupportedBMCException;

import java.util.Collections;

/**
 * Restarts the BMC (Manager.Reset, ForceRestart).
 */
public class ResetCommand extends RedfishCommand {
	static final String RESET_PATH = REDFISH_ROOT + "/Managers/1/Actions/Manager.Reset";

	public ResetCommand( BmcInterfaceConfig aConfig ) {
		super( aConfig );
	}

	public void reset() throws UnsupportedBMCException, BMCCommandRequestException {
		// ForceRestart is sent as the only body entry.
		request( "POST", RESET_PATH, Collections.singletonMap( "ResetType", "ForceRestart" ) );
	}
}
