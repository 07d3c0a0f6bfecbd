package com.velvera.ssm.redfish;

import static org.junit.jupiter.api.Assertions.*;

import com.velvera.ssm.agent.AgentProcess;
import com.velvera.ssm.bmc.credential.BMCCredential;
import com.velvera.ssm.common.Consts;
import com.velvera.ssm.ipmi.command.IPMICommandCreator;
import com.velvera.ssm.ipmi.credential.BootstrapAccountCredentialProvider;
import com.velvera.ssm.sysinfo.core.ISysInfoSupport;
import com.velvera.ssm.sysinfo.core.impl.SystemSupportImpl;
import com.velvera.ssm.sysinfo.hostinterface.ProxyRedfishHostInterfaceProvider;
import com.velvera.ssm.sysinfo.hostinterface.credential.AccountCredentialValidator;
import com.velvera.ssm.sysinfo.hostinterface.credential.BootstrapAccountShutdownHook;
import com.velvera.ssm.sysinfo.hostinterface.credential.FileAccountCredentialProvider;

import java.nio.file.Files;
import java.nio.file.Paths;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.Test;

class RedfishJobsTest {
	@AfterAll
	static void restoreBmc() throws Exception {
		RedfishStandIn.restore();
	}

	@Test
	void biosVersionsOverNrpeComeFromTheStandIn() throws Exception {
		RedfishStandIn.get().smbiosHostInterface();
		RedfishStandIn.bmc().set( "redfish.fw.GoldenBIOSVersion", "1.0b" );
		try( AgentProcess agent = AgentProcess.start( AgentProcess.plainCfg( "127.0.0.1" ) ) ) {
			String bios = AgentProcess.text( agent.query( "systeminfo_item!2" ) );
			assertTrue( bios.contains( "\"Golden Version\":\"1.0b\"" ) && bios.contains( "\"Backup Version\":\"1.4 (10\\/02\\/2026)\"" ), bios + agent.log() );
		}
	}

	@Test
	void bootstrapAccountIsDeletedAtAgentExit() throws Exception {
		RedfishStandIn standIn = RedfishStandIn.get();
		assertEquals( standIn.getPort(), standIn.smbiosHostInterface().get().getPort() );
		ISysInfoSupport support = new SystemSupportImpl();
		RedfishStandIn.bmc().set( "bootstrap.enabled", "true" );
		Files.createDirectories( Paths.get( Consts.SD5_CACHE_PATH ) );
		Files.write( Paths.get( Consts.BMC_CREDENTIAL_CACHE ), new byte[0] );
		BMCCredential account = new FileAccountCredentialProvider( new BootstrapAccountCredentialProvider( new IPMICommandCreator() ),
				new AccountCredentialValidator( ProxyRedfishHostInterfaceProvider.getInstance(), support ) ).getBMCCredential();
		assertTrue( RedfishStandIn.accounts().values().stream().anyMatch( a -> a[0].equals( account.getUsername() ) ) );
		BootstrapAccountShutdownHook.getInstance().run();
		assertFalse( RedfishStandIn.accounts().values().stream().anyMatch( a -> a[0].equals( account.getUsername() ) ) );
		assertFalse( Files.exists( Paths.get( Consts.BMC_CREDENTIAL_CACHE ) ) );
		assertFalse( Files.exists( Paths.get( Consts.BMC_CREDENTIAL_CACHE_KEY ) ) );
	}
}
