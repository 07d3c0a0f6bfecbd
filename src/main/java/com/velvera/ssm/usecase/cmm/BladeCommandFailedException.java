/*
 * Checked exception with the three usual constructors: message only, cause only (Throwable then
 * takes the cause's toString as the message), or both.
 */
package com.velvera.ssm.usecase.cmm;

/**
 * A command to a blade of a CMM chassis failed.
 */
public class BladeCommandFailedException extends Exception {
	private static final long serialVersionUID = 1L;

	public BladeCommandFailedException( String aMsg ) {
		super( aMsg );
	}

	public BladeCommandFailedException( Throwable aCause ) {
		super( aCause );
	}

	public BladeCommandFailedException( String aMsg, Throwable aCause ) {
		super( aMsg, aCause );
	}
}
