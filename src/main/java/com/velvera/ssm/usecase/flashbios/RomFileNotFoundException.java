/*
 * Raised when the requested ROM file is not present in the ROM folder.
 */
package com.velvera.ssm.usecase.flashbios;

public class RomFileNotFoundException extends FlashBiosException {

	private static final long serialVersionUID = 1L;

	public RomFileNotFoundException(String message) {
		super(message);
	}

	public RomFileNotFoundException() {
		super();
	}

}
