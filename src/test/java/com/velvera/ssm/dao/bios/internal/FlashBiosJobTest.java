/*
 * Runs BIOS flash jobs on a board without RoT through the flash interactor, and through
 * SUMFlashBIOS as its own program. The sum program under SUM is steered by sum.exitcode,
 * sum.console and sum.seconds files that a test writes before flashing and clean deletes
 * afterwards. The main case starts one slow flash, waits until FlashBIOSCache reports a job, and
 * checks that a second request is served a FlashBIOSSnapshot that follows the first job instead of
 * flashing again. The history log is read before and after, so its growth shows how many flashes
 * really ran.
 */
package com.velvera.ssm.dao.bios.internal;

import static org.junit.jupiter.api.Assertions.*;

import com.velvera.ssm.bmc.credential.BMCCredentialProviderException;
import com.velvera.ssm.common.Consts;
import com.velvera.ssm.dao.bios.AgentConsts;
import com.velvera.ssm.dao.bios.exception.FlashBIOSInternalException;
import com.velvera.ssm.plugin.ExitCodeEnum;
import com.velvera.ssm.repository.flashbios.impl.FlashBiosProgressStatusRepositoryImpl;
import com.velvera.ssm.repository.flashbios.vo.ProgressStatus;
import com.velvera.ssm.tasks.ICmdStatusListener;
import com.velvera.ssm.usecase.flashbios.FlashBiosException;
import com.velvera.ssm.usecase.flashbios.FlashBiosInput;
import com.velvera.ssm.usecase.flashbios.FlashBiosOutput;
import com.velvera.ssm.usecase.flashbios.RomFileNotFoundException;
import com.velvera.ssm.usecase.flashbios.impl.IBFlashBiosInteractorImpl;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * Flash jobs on a board without RoT, through the interactor HealthShell and the web page use and
 * through the autoexec re-flash program, with the BIOS/sum/sum stand-in.
 */
class FlashBiosJobTest {
	static final Path SUM = Paths.get( Consts.SD5_PATH, "BIOS", "sum" );
	/**
	 * Synchronized because console lines arrive from the async flash's pool thread as well as from
	 * the test thread.
	 */
	final List<String> mConsole = Collections.synchronizedList( new ArrayList<>() );

	@BeforeAll
	static void roms() throws Exception {
		// The ROM folder is created before writing so job.rom exists for every flash; its 4096
		// zero bytes are only a file to flash.
		Files.createDirectories( Paths.get( AgentConsts.BIOS_ROM_FOLDER ) );
		Files.write( Paths.get( AgentConsts.BIOS_ROM_FOLDER, "job.rom" ), new byte[4096] );
		// Clears any RoT detection left from another test so this class sees a board without RoT.
		RoTDetector.get().reset();
	}

	@AfterEach
	void clean() throws Exception {
		// Removing the control files returns sum to its default behaviour for the next test.
		for( String f : new String[] { "sum.exitcode", "sum.console", "sum.seconds" } ) {
			Files.deleteIfExists( SUM.resolve( f ) );
		}
		// Undoes the exec count that manualStepsAfterARebootAlreadyTriedFail sets to 1.
		new SUMFlashBIOS().setExecCount( 0 );
	}

	static void sum( String aFile, String aText ) throws Exception {
		Files.write( SUM.resolve( aFile ), aText.getBytes() );
	}

	void flash( String aRom ) throws FlashBiosException {
		FlashBiosInput input = new FlashBiosInput();
		input.setFlashOption( new FlashOption( aRom ) );
		input.setCmdStatuslisteners( List.of( (ICmdStatusListener)( aLine, aOutput ) -> mConsole.add( aLine ) ) );
		// The BMC credential supplier always throws, so a flash that asked for a credential would
		// fail; on this board none is expected to be needed.
		new IBFlashBiosInteractorImpl( () -> { throw new BMCCredentialProviderException( "no RoT here" ); },
				FlashBIOSFactory.get(), RoTDetector.get() ).execute( input, FlashBiosOutput.NO_OUTPUT );
	}

	static List<String> history() {
		return FlashBIOSFactory.get().createFlashBIOS().getHistoryLog();
	}

	@Test
	void flashesRomOnceWhileASecondFlashFollowsIt() throws Exception {
		assertFalse( RoTDetector.get().isRoTSupport() );
		// A five-second run keeps the first flash busy long enough for the second request to
		// arrive while it is still running.
		sum( "sum.seconds", "5" );
		int before = history().size();
		// The checked FlashBiosException is wrapped so it can escape the Runnable; it surfaces
		// again through first.get below.
		CompletableFuture<Void> first = CompletableFuture.runAsync( () -> {
			try {
				flash( "job.rom" );
			} catch( FlashBiosException e ) {
				throw new IllegalStateException( e );
			}
		} );
		long end = System.currentTimeMillis() + 20000;
		// Polls every 200 ms for up to 20 seconds until the first job has registered in the cache;
		// on timeout the snapshot assertion below fails.
		while( !FlashBIOSCache.isCacheAvailable() && System.currentTimeMillis() < end ) {
			Thread.sleep( 200 );
		}
		// While a job is running the factory hands out a snapshot, not a new flasher.
		assertInstanceOf( FlashBIOSSnapshot.class, FlashBIOSFactory.get().createFlashBIOS() );
		// This second flash follows the running job and returns only after it ends with the job's
		// result.
		flash( "job.rom" );
		ProgressStatus status = new FlashBiosProgressStatusRepositoryImpl().getProgressStatus();
		assertEquals( ExitCodeEnum.OK, status.getExitCode() );
		assertTrue( status.getSummary().contains( "The BIOS has been updated." ) );
		// Waits at most 60 seconds for the first flash and rethrows any failure it had.
		first.get( 60, TimeUnit.SECONDS );
		List<String> log = history();
		// Exactly one new history line: both requests together flashed the ROM only once.
		assertEquals( before + 1, log.size() );
		assertTrue( log.get( log.size() - 1 ).matches( ".* Flash BIOS job.rom in \\d+ seconds successfully\\." ), log.toString() );
		assertTrue( String.join( "", mConsole ).contains( "Progress: 100%" ) );
	}

	@Test
	void missingRomIsRefusedBeforeFlashing() {
		// The ROM file does not exist, so the interactor refuses with RomFileNotFoundException
		// before any flash starts.
		assertThrows( RomFileNotFoundException.class, () -> flash( "absent.rom" ) );
	}

	@Test
	void failingExitCodeFailsTheFlash() throws Exception {
		// With sum ending in exit code 3, the flash must fail with that code in its message and in
		// the history line.
		sum( "sum.exitcode", "3" );
		FlashBiosException e = assertThrows( FlashBiosException.class, () -> flash( "job.rom" ) );
		assertEquals( "Exit code: 3.", e.getMessage() );
		List<String> log = history();
		assertTrue( log.get( log.size() - 1 ).matches( ".* Flash BIOS job.rom in \\d+ seconds\\. Exit code: 3\\." ), log.toString() );
	}

	@Test
	void autoexecReflashRunsTheSameFlash() throws Exception {
		Process p = new ProcessBuilder( System.getProperty( "java.home" ) + "/bin/java", "-cp", "libs" + File.separator + "*",
				SUMFlashBIOS.class.getName(), "job.rom", "1" ).redirectErrorStream( true ).start();
		// Output is read fully before waitFor, so a full pipe cannot block the child.
		String out = new String( p.getInputStream().readAllBytes() );
		assertEquals( 0, p.waitFor(), out );
		assertTrue( out.contains( "The BIOS has been updated." ), out );
		// The child's history entry is visible from this JVM, so the history log lives outside the
		// process.
		assertTrue( history().get( history().size() - 1 ).contains( "Flash BIOS job.rom in" ) );
	}

	@Test
	void manualStepsAfterARebootAlreadyTriedFail() throws Exception {
		sum( "sum.console", "Manual steps are required: switch to manufacturing mode and reboot.\n" );
		SUMFlashBIOS flash = new SUMFlashBIOS();
		// One earlier run is recorded, so the manual-steps output is treated as a reboot already
		// tried and the flash fails with the restart message.
		flash.setExecCount( 1 );
		FlashBIOSInternalException e = assertThrows( FlashBIOSInternalException.class, () -> flash.flashBIOS( new FlashOption( "job.rom" ) ) );
		assertEquals( SUMFlashBIOS.CLINET_FORCE_ME_RESTART_MSG, e.getMessage() );
	}

	@Test
	void manualStepsWithConflictingMEIServiceFail() throws Exception {
		// When the console also reports the MEIx64 conflict, that conflict becomes the failure
		// message.
		sum( "sum.console", "Manual steps are required.\nMEIx64 service will conflict with this tool.\n" );
		FlashBIOSInternalException e = assertThrows( FlashBIOSInternalException.class,
				() -> new SUMFlashBIOS().flashBIOS( new FlashOption( "job.rom" ) ) );
		assertEquals( "Service MEIx64 will conflict with SUM.", e.getMessage() );
	}
}
