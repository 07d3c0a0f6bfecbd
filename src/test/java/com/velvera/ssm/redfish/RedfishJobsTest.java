/*
 * Starts an agent against RedfishStandIn and checks the BIOS versions it reports and the lifetime
 * of its BMC bootstrap account. The agent is expected to create an account while it runs, which
 * the system lockdown use case reuses from a separate JVM; at agent stop the account and the
 * credential cache file are gone. The BMC settings are restored after the class.
 */
package com.velvera.ssm.redfish;

import static org.junit.jupiter.api.Assertions.*;

import com.velvera.ssm.agent.AgentProcess;
import com.velvera.ssm.common.Consts;
import com.velvera.ssm.usecase.bmc.systemlockdown.impl.ConfigSystemLockdownInteractorImpl;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Set;
import java.util.stream.Collectors;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.Test;

class RedfishJobsTest {
	@AfterAll
	static void restoreBmc() throws Exception {
		RedfishStandIn.restore();
	}

	/**
	 * The BIOS versions come from the stand-in; the lockdown use case reuses the agent's bootstrap
	 * account, which goes at agent stop.
	 */
	@Test
	void biosVersionsOverNrpeComeFromTheStandIn() throws Exception {
		RedfishStandIn.get().smbiosHostInterface();
		RedfishStandIn.bmc().set( "redfish.fw.GoldenBIOSVersion", "1.0b" );
		Set<String> before = names();
		// try-with-resources stops the agent at block end, which the checks after the block depend
		// on.
		try( AgentProcess agent = AgentProcess.start( AgentProcess.plainCfg( "127.0.0.1" ) ) ) {
			String bios = AgentProcess.text( agent.query( "systeminfo_item!2" ) );
			// The versions arrive as JSON with escaped slashes, hence the \/ in the backup
			// version's date.
			assertTrue( bios.contains( "\"Golden Version\":\"1.0b\"" ) && bios.contains( "\"Backup Version\":\"1.4 (10\\/02\\/2026)\"" ), bios + agent.log() );
			// A changed set of account names shows the agent created an account on the BMC.
			assertNotEquals( before, names() );
			// the lockdown use case logs in with the credential the agent keeps
			int resets = RedfishStandIn.resets();
			String out = AgentProcess.run( null, ConfigSystemLockdownInteractorImpl.class.getName() );
			assertEquals( "true", RedfishStandIn.bmc().get( "redfish.lockdown" ), out );
			// The lockdown run is expected to trigger exactly one BMC reset.
			assertEquals( resets + 1, RedfishStandIn.resets() );
		}
		assertEquals( before, names() );
		// After stop, the account list matches the start and the credential cache file no longer
		// exists.
		assertFalse( Files.exists( Paths.get( Consts.BMC_CREDENTIAL_CACHE ) ) );
		String out = AgentProcess.run( null, ConfigSystemLockdownInteractorImpl.class.getName() );
		// Without the kept credential the lockdown run reports that none exists and creates no
		// account of its own.
		assertTrue( out.contains( "No BMC credential" ), out );
		assertEquals( before, names() );
	}

	private static Set<String> names() {
		// Each account value is an array whose first item is the user name.
		return RedfishStandIn.accounts().values().stream().map( a -> a[0] ).collect( Collectors.toSet() );
	}
}
