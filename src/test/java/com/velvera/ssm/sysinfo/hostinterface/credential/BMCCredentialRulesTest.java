package com.velvera.ssm.sysinfo.hostinterface.credential;

import static org.junit.jupiter.api.Assertions.*;

import com.velvera.ssm.bmc.credential.BMCCredential;
import com.velvera.ssm.bmc.credential.BMCCredentialProviderException;
import com.velvera.ssm.bmc.credential.IBMCCredentialProvider;
import com.velvera.ssm.common.Consts;
import com.velvera.ssm.redfish.RedfishStandIn;
import com.velvera.ssm.sysinfo.hostinterface.RedfishHostInterface;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Optional;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/**
 * The file and memory credential caches in front of the bootstrap account, validated against the
 * Redfish stand-in.
 */
class BMCCredentialRulesTest {
	@AfterAll
	static void restoreBmc() throws Exception {
		RedfishStandIn.restore();
	}

	static final Path CACHE = Paths.get( Consts.BMC_CREDENTIAL_CACHE );
	final AtomicInteger mCreated = new AtomicInteger();
	final IBMCCredentialProvider mBootstrap = () -> {
		mCreated.incrementAndGet();
		return new BMCCredential( "agentboot", "Boot#pw1" );
	};

	@BeforeEach
	void emptyCache() throws Exception {
		RedfishStandIn.bmc().set( "user.16", "agentboot|Boot#pw1|ADMINISTRATOR" );
		Files.createDirectories( CACHE.getParent() );
		Files.write( CACHE, new byte[0] );
	}

	static AccountCredentialValidator validator( boolean aReachable ) throws Exception {
		RedfishHostInterface hi = new RedfishHostInterface();
		hi.setAddress( "127.0.0.1" );
		hi.setPort( RedfishStandIn.get().getPort() );
		return new AccountCredentialValidator( aSmBios -> aReachable ? Optional.of( hi ) : Optional.empty(), () -> null );
	}

	@Test
	void fileCacheKeepsAValidCredentialEncrypted() throws Exception {
		FileAccountCredentialProvider provider = new FileAccountCredentialProvider( mBootstrap, validator( true ) );
		assertEquals( "Boot#pw1", provider.getBMCCredential().getPassword() );
		String cache = new String( Files.readAllBytes( CACHE ) );
		assertTrue( cache.contains( "bmcPassword=" ) && !cache.contains( "Boot#pw1" ) && !cache.contains( "agentboot" ), cache );
		BMCCredential again = provider.getBMCCredential();
		assertEquals( "agentboot", again.getUsername() );
		assertEquals( 1, mCreated.get() );
	}

	@Test
	void unvalidatedCredentialIsReplaced() throws Exception {
		FileAccountCredentialProvider provider = new FileAccountCredentialProvider( mBootstrap, validator( false ) );
		provider.getBMCCredential();
		provider.getBMCCredential();
		assertEquals( 2, mCreated.get() );
		GetMemoryAccountCredentialProvider unchecked = new GetMemoryAccountCredentialProvider( mBootstrap, validator( false ) );
		unchecked.getBMCCredential();
		unchecked.getBMCCredential();
		assertEquals( 4, mCreated.get() );
		new GetMemoryAccountCredentialProvider( mBootstrap, validator( true ) ).getBMCCredential();
		assertEquals( 4, mCreated.get() );
	}

	@Test
	void damagedOrMissingCacheFails() throws Exception {
		FileAccountCredentialProvider provider = new FileAccountCredentialProvider( mBootstrap, validator( true ) );
		Files.write( CACHE, "bmcId=AAAAAAAAAAAAAAAAAAAAAAAAAAAAAA\nbmcPassword=AAAAAAAAAAAAAAAAAAAAAAAAAAAAAA\n".getBytes() );
		BMCCredentialProviderException e = assertThrows( BMCCredentialProviderException.class, provider::getBMCCredential );
		assertEquals( "Failed to decrypt properties from credential cache.", e.getMessage() );
		Files.delete( CACHE );
		assertThrows( LoadCredentialFileException.class, provider::getBMCCredential );
		assertEquals( 0, mCreated.get() );
	}
}
