/*
 * Drives ConfigSystemLockdownInteractorImpl against RedfishStandIn and checks the BMC's
 * redfish.lockdown setting and its reset count. An administrator, lockadmin, is added as user.17
 * before all tests, and RedfishStandIn.restore runs after them. Values are compared with what was
 * read at the start of each test, so the result does not depend on the order in which the tests
 * run.
 */
package com.velvera.ssm.usecase.bmc.systemlockdown.impl;

import static org.junit.jupiter.api.Assertions.*;

import com.velvera.ssm.bmc.BMCCommandProvider;
import com.velvera.ssm.bmc.BmcProtocol;
import com.velvera.ssm.redfish.RedfishStandIn;
import com.velvera.ssm.usecase.bmc.BmcInfo;
import com.velvera.ssm.usecase.bmc.systemlockdown.ConfigSystemLockdownException;
import com.velvera.ssm.usecase.bmc.systemlockdown.ConfigSystemLockdownInput;
import com.velvera.ssm.usecase.bmc.systemlockdown.ConfigSystemLockdownOutput;
import com.velvera.ssm.usecase.bmc.systemlockdown.UnsupportConfigSystemLockdownException;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class ConfigSystemLockdownTest {
	@AfterAll
	static void restoreBmc() throws Exception {
		RedfishStandIn.restore();
	}

	@BeforeAll
	static void admin() throws Exception {
		RedfishStandIn.bmc().set( "user.17", "lockadmin|Lock#1|ADMINISTRATOR" );
	}

	/**
	 * Connects to the loopback address on the port RedfishStandIn reports, using the given
	 * password and protocol. NO_OUTPUT means only the BMC state and any exception are checked.
	 */
	static void lockdown( boolean aEnable, boolean aReset, String aPassword, BmcProtocol aProtocol ) throws Exception {
		BmcInfo bmc = new BmcInfo( "127.0.0.1:" + RedfishStandIn.get().getPort(), "lockadmin", aPassword, aProtocol );
		new ConfigSystemLockdownInteractorImpl( BMCCommandProvider.get() )
				.execute( new ConfigSystemLockdownInput( aEnable, aReset, bmc ), ConfigSystemLockdownOutput.NO_OUTPUT );
	}

	@Test
	void setsAndClearsLockdownOnRedfish() throws Exception {
		// The reset count is compared relatively, because it is shared with other tests.
		int resets = RedfishStandIn.resets();
		lockdown( true, true, "Lock#1", BmcProtocol.REDFISH );
		assertEquals( "true", RedfishStandIn.bmc().get( "redfish.lockdown" ) );
		// Enabling lockdown with a reset raises the count by one. Disabling it without a reset
		// leaves the count unchanged.
		assertEquals( resets + 1, RedfishStandIn.resets() );
		lockdown( false, false, "Lock#1", BmcProtocol.REDFISH );
		assertEquals( "false", RedfishStandIn.bmc().get( "redfish.lockdown" ) );
		assertEquals( resets + 1, RedfishStandIn.resets() );
	}

	@Test
	void failuresKeepLockdownAsItWas() throws Exception {
		String before = RedfishStandIn.bmc().get( "redfish.lockdown" );
		ConfigSystemLockdownException e = assertThrows( ConfigSystemLockdownException.class,
				() -> lockdown( true, true, "wrong", BmcProtocol.REDFISH ) );
		// A wrong password fails with the general exception, not the subtype that means
		// "unsupported".
		assertFalse( e instanceof UnsupportConfigSystemLockdownException );
		// The KCS protocol fails as unsupported, even with the right password.
		assertThrows( UnsupportConfigSystemLockdownException.class, () -> lockdown( true, false, "Lock#1", BmcProtocol.KCS ) );
		assertEquals( before, RedfishStandIn.bmc().get( "redfish.lockdown" ) );
	}
}
