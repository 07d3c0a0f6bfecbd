package com.velvera.ssm.redfish;

import static org.junit.jupiter.api.Assertions.*;

import com.velvera.ssm.bmc.credential.BMCCredential;
import com.velvera.ssm.common.Consts;
import com.velvera.ssm.ipmi.command.IPMICommandCreator;
import com.velvera.ssm.ipmi.credential.BootstrapAccountCredentialProvider;
import com.velvera.ssm.sysinfo.core.ISysInfoSupport;
import com.velvera.ssm.sysinfo.core.impl.SystemSupportImpl;
import com.velvera.ssm.sysinfo.element.bios.BiosEnum;
import com.velvera.ssm.sysinfo.element.bios.impl.AgentBiosInfo;
import com.velvera.ssm.sysinfo.element.bios.impl.BiosInfo;
import com.velvera.ssm.sysinfo.hostinterface.ProxyRedfishHostInterfaceProvider;
import com.velvera.ssm.sysinfo.hostinterface.RedfishHostInterface;
import com.velvera.ssm.sysinfo.hostinterface.credential.AccountCredentialValidator;
import com.velvera.ssm.sysinfo.hostinterface.credential.BootstrapAccountShutdownHook;
import com.velvera.ssm.sysinfo.hostinterface.credential.FileAccountCredentialProvider;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.Optional;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.Test;

class RedfishJobsTest {
	@AfterAll
	static void restoreBmc() throws Exception {
		RedfishStandIn.restore();
	}


	@Test
	void biosElementShowsFirmwareVersionsReadOverRedfish() throws Exception {
		RedfishStandIn.bmc().set( "user.18", "fwreader|Fw#reader1|OPERATOR" );
		RedfishStandIn.bmc().set( "redfish.fw.BackupBIOSVersion", "2.1 (06/12/2026)" );
		RedfishStandIn.bmc().set( "redfish.fw.GoldenBIOSVersion", "1.0a" );
		RedfishHostInterface hi = new RedfishHostInterface();
		hi.setAddress( "127.0.0.1" );
		hi.setPort( RedfishStandIn.get().getPort() );
		ISysInfoSupport support = () -> null;
		BiosInfo dmi = new BiosInfo( support ) {
			@Override
			public String[][] getRecords() {
				return new String[1][Arrays.stream( BiosEnum.values() ).mapToInt( BiosEnum::getIndex ).max().getAsInt() + 1];
			}
		};
		String[] row = new AgentBiosInfo( support, dmi, aSmBios -> Optional.of( hi ), () -> new BMCCredential( "fwreader", "Fw#reader1" ) )
				.getRecords()[0];
		assertEquals( "2.1 (06/12/2026)", row[BiosEnum.BACKUP_VERSION.getIndex()] );
		assertEquals( "1.0a", row[BiosEnum.GOLDEN_VERSION.getIndex()] );
		assertEquals( "N/A", row[BiosEnum.STAGING_VERSION.getIndex()] );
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
