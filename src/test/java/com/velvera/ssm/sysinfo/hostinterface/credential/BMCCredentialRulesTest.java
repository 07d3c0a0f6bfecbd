/*
 * Tests how BMC credentials are checked and cached. One test builds an AccountCredentialValidator
 * directly against the host interface that RedfishStandIn returns. The other empties the cache
 * file, runs the system-information CLI through AgentProcess.run, and counts the BMC's accounts to
 * see when a new bootstrap account is created. BMC state changed by the tests is put back by
 * restoreBmc after all tests.
 */
package com.velvera.ssm.sysinfo.hostinterface.credential;

import static org.junit.jupiter.api.Assertions.*;

import com.velvera.ssm.agent.AgentProcess;
import com.velvera.ssm.bmc.credential.BMCCredential;
import com.velvera.ssm.common.Consts;
import com.velvera.ssm.redfish.RedfishStandIn;
import com.velvera.ssm.sysinfo.cli.SysInfoMain;
import com.velvera.ssm.sysinfo.hostinterface.RedfishHostInterface;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Map;
import java.util.Optional;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.Test;

/**
 * The memory and file credential caches in front of the bootstrap account, as the
 * system-information CLI wires them, validated against the Redfish stand-in.
 */
class BMCCredentialRulesTest {
	/**
	 * Runs after all tests because the cache test enables bootstrap and overwrites an account's
	 * password on the BMC.
	 */
	@AfterAll
	static void restoreBmc() throws Exception {
		RedfishStandIn.restore();
	}

	static final Path CACHE = Paths.get( Consts.BMC_CREDENTIAL_CACHE );

	static Map<String, String[]> biosThroughTheCli() throws Exception {
		// The bios output must contain the golden version line; the account map is then returned
		// so callers can count accounts.
		String out = AgentProcess.run( null, SysInfoMain.class.getName(), "-e", "bios" );
		assertTrue( out.contains( "Golden Version              : 1.0a" ), out );
		return RedfishStandIn.accounts();
	}

	@Test
	void validatorChecksEachCredentialItIsGiven() throws Exception {
		Optional<RedfishHostInterface> host = RedfishStandIn.get().smbiosHostInterface();
		String[] account = RedfishStandIn.accounts().values().iterator().next();
		// The lookup ignores its argument and always returns this host; the second supplier gives
		// null.
		AccountCredentialValidator validator = new AccountCredentialValidator( aSmBios -> host, () -> null );
		assertTrue( validator.isValidCredential( new BMCCredential( account[0], account[1] ) ) );
		// The same user with one extra password character is refused, so each credential is
		// checked against the BMC.
		assertFalse( validator.isValidCredential( new BMCCredential( account[0], account[1] + "x" ) ) );
	}

	@Test
	void cacheKeepsAValidCredentialEncryptedAndReplacesARefusedOne() throws Exception {
		RedfishStandIn.get().smbiosHostInterface();
		// With bootstrap enabled, the CLI can create an account when it holds no usable
		// credential.
		RedfishStandIn.bmc().set( "bootstrap.enabled", "true" );
		// empty, as the agent's start leaves it
		Files.createDirectories( CACHE.getParent() );
		Files.write( CACHE, new byte[0] );
		Map<String, String[]> earlier = RedfishStandIn.accounts();
		int before = earlier.size();
		Map<String, String[]> accounts = biosThroughTheCli();
		assertEquals( before + 1, accounts.size() );
		// The new account is the one whose key was not in the earlier snapshot.
		String id = accounts.keySet().stream().filter( k -> !earlier.containsKey( k ) ).findFirst().get();
		String[] account = accounts.get( id );
		String cache = Files.readString( CACHE );
		// The cache holds a bmcPassword= entry but neither the username nor the password in plain
		// text.
		assertTrue( cache.contains( "bmcPassword=" ) && !cache.contains( account[0] ) && !cache.contains( account[1] ), cache );
		// A second run reads the cached credential, so no further account is created.
		assertEquals( before + 1, biosThroughTheCli().size() );
		// the BMC no longer takes the kept password: a new bootstrap account
		RedfishStandIn.bmc().set( "user." + id, account[0] + "|Expired1|ADMINISTRATOR|bootstrap" );
		// Once the cached password is refused, the run creates one more account, giving before +
		// 2.
		assertEquals( before + 2, biosThroughTheCli().size() );
	}
}
