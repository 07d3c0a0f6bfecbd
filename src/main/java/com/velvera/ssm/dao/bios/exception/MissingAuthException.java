/*
 * Flash failure raised when authentication input is absent; the no-argument form uses a fixed
 * "Missing ID or password." message.
 */
package com.velvera.ssm.dao.bios.exception;

public class MissingAuthException extends FlashBIOSInternalException {
	private static final long serialVersionUID = 1L;
	private static final String MSG = "Missing ID or password.";

	public MissingAuthException() {
		super( MSG );
	}
	public MissingAuthException( String aMsg )
	{
		super( aMsg );
	}
}
