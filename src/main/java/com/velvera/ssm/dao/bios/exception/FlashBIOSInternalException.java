/*
 * Checked exception for BIOS flash failures, carrying a message, a root cause, or both; it is the
 * parent of MissingAuthException.
 */
package com.velvera.ssm.dao.bios.exception;

public class FlashBIOSInternalException extends Exception {

	private static final long serialVersionUID = 1L;

	public FlashBIOSInternalException( Throwable aRoot )
	{
		super( aRoot );
	}
	public FlashBIOSInternalException( String aMsg )
	{
		super( aMsg );
	}
	public FlashBIOSInternalException( String aMsg, Throwable throwable )
	{
		super( aMsg, throwable );
	}
}
