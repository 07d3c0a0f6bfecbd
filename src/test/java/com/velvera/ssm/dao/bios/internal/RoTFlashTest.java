/*
 * Flashes on a board where the BMC reports RoT, so the interactor needs a BMC credential. With no
 * ID or password given, it is expected to create a bootstrap account over Redfish, use it for the
 * flash, and keep it for the next run. Setup switches RedfishStandIn to a RoT board with bootstrap
 * accounts enabled and empties the credential cache file; teardown restores the BMC and resets RoT
 * detection so later tests see a plain board. The ROM setup is borrowed from FlashBiosJobTest.
 */
package com.velvera.ssm.dao.bios.internal;

import static org.junit.jupiter.api.Assertions.*;

import com.velvera.ssm.agent.shell.healthinfo.HealthShellHelper;
import com.velvera.ssm.common.Consts;
import com.velvera.ssm.redfish.RedfishStandIn;
import com.velvera.ssm.usecase.flashbios.FlashBiosInput;
import com.velvera.ssm.usecase.flashbios.FlashBiosOutput;
import com.velvera.ssm.usecase.flashbios.MissingIDOrPasswordException;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.List;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * Flash on a RoT board (rot=true in the BMC stand-in): the BMC credential comes from the
 * bootstrap account through the file and memory caches, checked over the Redfish stand-in found
 * through the SMBIOS host interface.
 */
class RoTFlashTest {

	@BeforeAll
	static void rotBoard() throws Exception {
		// The SMBIOS host interface lets the code find the Redfish service on the BMC.
		RedfishStandIn.get().smbiosHostInterface();
		RedfishStandIn.bmc().set( "rot", "true" );
		RedfishStandIn.bmc().set( "bootstrap.enabled", "true" );
		// Detection is reset after switching rot on, otherwise an earlier answer without RoT could
		// be reused.
		RoTDetector.get().reset();
		FlashBiosJobTest.roms();
		Files.createDirectories( Paths.get( Consts.SD5_CACHE_PATH ) );
		// no credential kept from another test's accounts
		Files.write( Paths.get( Consts.BMC_CREDENTIAL_CACHE ), new byte[0] );
	}

	@AfterAll
	static void plainBoard() throws Exception {
		RedfishStandIn.restore();
		// Resetting after restore keeps the RoT answer from reaching later test classes.
		RoTDetector.get().reset();
	}

	static FlashBiosInput input( String aId, String aPwd, boolean aDryRun ) {
		FlashBiosInput input = new FlashBiosInput();
		// The three-argument FlashOption carries the BMC ID and password; null for both asks the
		// interactor to obtain a credential itself.
		input.setFlashOption( new FlashOption( aId, aPwd, "job.rom" ) );
		input.setDryRun( aDryRun );
		// An empty listener list, since this test reads no console output.
		input.setCmdStatuslisteners( List.of() );
		return input;
	}

	@Test
	void flashesWithTheBootstrapCredential() throws Exception {
		assertTrue( FlashBIOSFactory.get().createFlashBIOS().isRoT() );
		FlashBiosInput input = input( null, null, false );
		HealthShellHelper.genFlashBiosInteractor().execute( input, FlashBiosOutput.NO_OUTPUT );
		// The interactor writes the credential it used back into the flash option, so id and
		// password can be read here.
		String id = input.getFlashOption().getId();
		// Each account value is an array of name then password; the credential used must match one
		// account the BMC holds.
		assertTrue( RedfishStandIn.accounts().values().stream().anyMatch( a -> a[0].equals( id ) && a[1].equals( input.getFlashOption().getPwd() ) ) );
		List<String> log = FlashBIOSFactory.get().createFlashBIOS().getHistoryLog();
		assertTrue( log.get( log.size() - 1 ).endsWith( "successfully." ), log.toString() );
		// A dry run with no credential, to see which credential the second request picks.
		FlashBiosInput again = input( null, null, true );
		HealthShellHelper.genFlashBiosInteractor().execute( again, FlashBiosOutput.NO_OUTPUT );
		// the kept credential passed its check over Redfish, so no new bootstrap account
		assertEquals( id, again.getFlashOption().getId() );
	}

	@Test
	void idWithoutPasswordIsRefused() {
		// An ID with an empty password is refused with MissingIDOrPasswordException before
		// anything runs, even as a dry run.
		assertThrows( MissingIDOrPasswordException.class,
				() -> HealthShellHelper.genFlashBiosInteractor().execute( input( "ADMIN", "", true ), FlashBiosOutput.NO_OUTPUT ) );
	}
}
