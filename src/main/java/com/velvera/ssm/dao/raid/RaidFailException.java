/*
 * Unchecked wrapper with only a cause constructor, so its message is the cause's toString.
 */
package com.velvera.ssm.dao.raid;

/**
 * Raised when the RAID information cannot be set up.
 */
public class RaidFailException extends RuntimeException {

	private static final long serialVersionUID = 1L;

	public RaidFailException(Throwable aCause) {
		super(aCause);
	}
}
