/*
 * Base checked exception for the flash BIOS use case. The more specific failures extend it.
 */
package com.velvera.ssm.usecase.flashbios;

public class FlashBiosException extends Exception {

	private static final long serialVersionUID = 1L;

	public FlashBiosException(String message) {
		super(message);
	}

	public FlashBiosException(String message, Throwable cause) {
		super(message, cause);
	}

	public FlashBiosException() {
		super();
	}

}
