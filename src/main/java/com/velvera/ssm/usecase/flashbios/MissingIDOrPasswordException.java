/*
 * Raised when exactly one of the ID and the password is given, without the other.
 */
package com.velvera.ssm.usecase.flashbios;

public class MissingIDOrPasswordException extends FlashBiosException {

	private static final long serialVersionUID = 1L;

	public MissingIDOrPasswordException(String message) {
		super(message);
	}

	public MissingIDOrPasswordException() {
		super();
	}

}
