/*
 * Checked exception that carries only a message; RedfishCommand raises it for non-Redfish configs
 * and for 404 or 405 answers.
 */
package com.velvera.ssm.bmc.exception;

/**
 * The BMC (or the protocol chosen to reach it) does not offer the requested command.
 */
public class UnsupportedBMCException extends Exception {
	private static final long serialVersionUID = 1L;

	public UnsupportedBMCException( String aMsg ) {
		super( aMsg );
	}
}
