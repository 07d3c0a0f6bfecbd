package com.velvera.ssm.usecase.flashbios;

/**
 * Raised when the BMC credential provider fails. The provider's exception is kept as the cause.
 */
public class GetBMCCredentialFailedException extends FlashBiosException {

	private static final long serialVersionUID = 1L;

	public GetBMCCredentialFailedException(String message) {
		super(message);
	}

	public GetBMCCredentialFailedException(String message, Throwable e) {
		super(message, e);
	}

	public GetBMCCredentialFailedException() {
		super();
	}
}
