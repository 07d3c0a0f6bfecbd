/*
 * Checked exception. getStatus gives the HTTP status from the status constructor and 0 from the
 * cause constructor, so a caller can tell an error answer from a failed exchange.
 */
package com.velvera.ssm.redfish.exceptions;

/**
 * A Redfish request failed: no answer, an error status (kept, 0 when there was no answer) or an
 * unreadable body.
 */
public class ResourceRequestException extends Exception {
	private static final long serialVersionUID = 1L;
	private final int mStatus;

	public ResourceRequestException( String aMsg, int aStatus ) {
		super( aMsg );
		mStatus = aStatus;
	}

	public ResourceRequestException( String aMsg, Throwable aCause ) {
		super( aMsg, aCause );
		mStatus = 0;
	}

	public int getStatus() {
		return mStatus;
	}
}
