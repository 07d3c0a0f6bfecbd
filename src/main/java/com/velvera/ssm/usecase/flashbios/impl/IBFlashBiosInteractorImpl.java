/*
 * Runs a flash BIOS request in a fixed order. First it checks that the ROM file is in the ROM
 * folder. Next it settles the ID and password when root-of-trust support is detected. It stops
 * there on a dry run; otherwise it creates a flashing object, attaches the input's status
 * listeners and flashes. Every failure reaches the caller as a FlashBiosException or one of its
 * subclasses.
 */
package com.velvera.ssm.usecase.flashbios.impl;

import com.velvera.ssm.bmc.credential.BMCCredential;
import com.velvera.ssm.bmc.credential.BMCCredentialProviderException;
import com.velvera.ssm.bmc.credential.IBMCCredentialProvider;
import com.velvera.ssm.common.io.FileUtil;
import com.velvera.ssm.dao.bios.AgentConsts;
import com.velvera.ssm.dao.bios.IFlashBIOS;
import com.velvera.ssm.dao.bios.exception.FlashBIOSInternalException;
import com.velvera.ssm.dao.bios.internal.FlashBIOSFactory;
import com.velvera.ssm.dao.bios.internal.FlashOption;
import com.velvera.ssm.dao.bios.internal.RoTDetector;
import com.velvera.ssm.usecase.flashbios.FlashBiosException;
import com.velvera.ssm.usecase.flashbios.FlashBiosInput;
import com.velvera.ssm.usecase.flashbios.FlashBiosInteractor;
import com.velvera.ssm.usecase.flashbios.FlashBiosOutput;
import com.velvera.ssm.usecase.flashbios.GetBMCCredentialFailedException;
import com.velvera.ssm.usecase.flashbios.MissingIDOrPasswordException;
import com.velvera.ssm.usecase.flashbios.RomFileNotFoundException;

import java.nio.file.Paths;

public class IBFlashBiosInteractorImpl implements FlashBiosInteractor {

	private static final String FAILED_TO_GET_BMC_CREDENTIAL = "Failed to get BMC credential.";
	private static final String BOTH_ID_AND_PASSWORD_NEED_TO_BE_PROVIDED = "Both ID and password need to be provided " +
			"at the same time.";

	private IBMCCredentialProvider bmcCredentialProvider;
	private FlashBIOSFactory flashBiosFactory;
	private RoTDetector rotDetector;

	public IBFlashBiosInteractorImpl(
			IBMCCredentialProvider bmcCredentialProvider,
			FlashBIOSFactory flashBiosFactory,
			RoTDetector rotDetector) {
		this.bmcCredentialProvider = bmcCredentialProvider;
		this.flashBiosFactory = flashBiosFactory;
		this.rotDetector = rotDetector;
	}

	@Override
	public void execute(FlashBiosInput input, FlashBiosOutput output) throws FlashBiosException {
		// Runs before any credential lookup, so a missing ROM file fails fast even on a dry run.
		checkRomFile(input.getFlashOption().getRomFile());

		FlashOption flashOption = setFlashOption(input);
		// The dry-run check comes after both validations, so a dry run still reports a missing
		// file or missing credentials.
		if (input.isDryRun()) {
			return;
		}
		IFlashBIOS flashBios = flashBiosFactory.createFlashBIOS();
		flashBios.addCmdStateListeners(input.getCmdStatuslisteners());
		try {
			flashBios.flashBIOS(flashOption);
		}
		catch (FlashBIOSInternalException e) {
			// Keeps the internal message and cause while exposing only the use case's exception
			// type.
			throw new FlashBiosException(e.getMessage(), e);
		}

	}

	/**
	 * Returns the input's own FlashOption, filled in place with BMC credentials when needed.
	 * Without RoT support, any ID and password pass through unchecked. With RoT support, both
	 * given means they are used as given. Exactly one given throws; for example ID "admin" with an
	 * empty password gives true != false. Neither given fetches them from the provider.
	 */
	private FlashOption setFlashOption(FlashBiosInput input) throws FlashBiosException {
		FlashOption flashOption = input.getFlashOption();

		if (!rotDetector.isRoTSupport()) {
			return flashOption;
		}

		// Null and the empty string both count as not provided.
		boolean hasInputId = (flashOption.getId() != null && !flashOption.getId().isEmpty());
		boolean hasInputPassword = (flashOption.getPwd() != null && !flashOption.getPwd().isEmpty());

		if (hasInputId && hasInputPassword) {
			return flashOption;
		}
		else if (hasInputId != hasInputPassword) {
			throw new MissingIDOrPasswordException(BOTH_ID_AND_PASSWORD_NEED_TO_BE_PROVIDED);
		}
		else {
			BMCCredential bmcCredential;
			try {
				bmcCredential = this.bmcCredentialProvider.getBMCCredential();
			} catch (BMCCredentialProviderException e) {
				throw new GetBMCCredentialFailedException(FAILED_TO_GET_BMC_CREDENTIAL, e);
			}
			// Writes into the input's FlashOption, so the caller's object carries the fetched
			// credentials afterwards.
			flashOption.setId(bmcCredential.getUsername());
			flashOption.setPwd(bmcCredential.getPassword());
		}

		return flashOption;
	}

	private void checkRomFile(String romFile) throws RomFileNotFoundException {
		// Resolves the name relative to the ROM folder; for example "x.rom" becomes the folder
		// path followed by "/x.rom".
		String romPath = Paths.get(AgentConsts.BIOS_ROM_FOLDER, romFile).toString();
		if (!FileUtil.isExist(romPath)) {
			throw new RomFileNotFoundException("Cannot find " + romPath + " in ROM folder.");
		}

	}
}
