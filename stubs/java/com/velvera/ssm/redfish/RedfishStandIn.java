/* Stand-in for the BMC's Redfish service (host interface): not a real BMC. */
package com.velvera.ssm.redfish;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;
import com.velvera.ssm.common.EncryptorUtil;
import com.velvera.ssm.common.io.FileUtil;
import com.velvera.ssm.common.SD5HomeUtil;
import com.velvera.ssm.ipmi.StandInFile;
import com.velvera.ssm.sysinfo.hostinterface.ProxyRedfishHostInterfaceProvider;
import com.velvera.ssm.sysinfo.hostinterface.RedfishHostInterface;
import com.velvera.ssm.sysinfo.smbios.platform.LinuxJnaSmBiosProvider;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * The BMC's Redfish service: HTTPS on 127.0.0.1 with a self-signed certificate, serving only what
 * the agent requests (service root, Chassis/1, accounts, firmware versions, system lockdown,
 * manager reset) from the BMC description file of the BMC stand-in (user.ID = name|password|...,
 * redfish.fw.NAME = version, redfish.lockdown, redfish.resets), so the accounts made over IPMI log
 * in here. Its start (main [port], default 8443, run from the home folder) writes the SMBIOS
 * type-42 record naming it to smbios/DMI, which -Dssm.smbios.tables=smbios reads; the tests take
 * one on a free port with get().
 */
public final class RedfishStandIn {
	private static final String ROOT = "/redfish/v1";
	private static RedfishStandIn mInstance;
	private final ObjectMapper mMapper = new ObjectMapper();
	private final HttpsServer mServer;

	private static Map<String, String> mSnapshot;

	public static synchronized RedfishStandIn get() throws Exception {
		if( mInstance == null ) {
			mInstance = new RedfishStandIn( 0 );
		}
		return mInstance;
	}

	/** Puts the BMC description back as bmc() first read it (users, flags, redfish.*). */
	public static synchronized void restore() throws Exception {
		if( mSnapshot == null ) {
			return;
		}
		Map<String, String> changes = new LinkedHashMap<>( mSnapshot );
		bmc().all( "" ).keySet().forEach( k -> changes.putIfAbsent( k, null ) );
		bmc().set( changes );
	}

	public static void main( String[] aArgs ) throws Exception {
		RedfishStandIn standIn = new RedfishStandIn( aArgs.length > 0 ? Integer.parseInt( aArgs[0] ) : 8443 );
		standIn.writeHostInterface( Paths.get( SD5HomeUtil.getPath( "smbios" ) ) );
		System.out.println( "Redfish stand-in on https://127.0.0.1:" + standIn.getPort() + ROOT + ", host interface in smbios/DMI" );
	}

	private RedfishStandIn( int aPort ) throws Exception {
		// the home folder's keystore, made by the build
		char[] pass = EncryptorUtil.decode( FileUtil.getProperties( "config/agentweb.properties" ).getProperty( "keystorePassword" ) ).toCharArray();
		KeyStore ks = KeyStore.getInstance( "PKCS12" );
		try( FileInputStream in = new FileInputStream( "certificates/.keystore" ) ) {
			ks.load( in, pass );
		}
		KeyManagerFactory kmf = KeyManagerFactory.getInstance( KeyManagerFactory.getDefaultAlgorithm() );
		kmf.init( ks, pass );
		SSLContext ssl = SSLContext.getInstance( "TLS" );
		ssl.init( kmf.getKeyManagers(), null, null );
		mServer = HttpsServer.create( new InetSocketAddress( "127.0.0.1", aPort ), 0 );
		mServer.setHttpsConfigurator( new HttpsConfigurator( ssl ) );
		mServer.createContext( ROOT, this::handle );
		mServer.start();
	}

	/** The BMC description; the first call notes it for restore(). */
	public static synchronized StandInFile bmc() {
		if( mSnapshot == null ) {
			mSnapshot = StandInFile.bmc().all( "" );
		}
		return StandInFile.bmc();
	}

	/** The users of the BMC description: id -> name, password. */
	public static Map<String, String[]> accounts() {
		Map<String, String[]> users = new LinkedHashMap<>();
		bmc().all( "user." ).forEach( ( id, v ) -> users.put( id, v.split( "\\|" ) ) );
		return users;
	}

	public int getPort() {
		return mServer.getAddress().getPort();
	}

	/**
	 * Writes a temporary SMBIOS table folder naming this service, sets ssm.smbios.tables to it and
	 * looks the host interface up through a fresh SMBIOS provider (the shared one may have read
	 * before), so the process-wide cache of ProxyRedfishHostInterfaceProvider leads here.
	 */
	public Optional<RedfishHostInterface> smbiosHostInterface() throws Exception {
		Path dir = Files.createTempDirectory( "smbios" );
		dir.toFile().deleteOnExit();
		dir.resolve( "DMI" ).toFile().deleteOnExit();
		writeHostInterface( dir );
		System.setProperty( "ssm.smbios.tables", dir.toString() );
		return ProxyRedfishHostInterfaceProvider.getInstance().getHostInterface( new LinuxJnaSmBiosProvider() );
	}

	/**
	 * Writes a kernel-style SMBIOS table folder whose DMI file holds a type-42 Redfish-over-IP record
	 * naming 127.0.0.1 and this port.
	 */
	private void writeHostInterface( Path aDir ) throws java.io.IOException {
		byte[] record = new byte[91];
		record[51] = 1;
		System.arraycopy( new byte[] { 127, 0, 0, 1 }, 0, record, 52, 4 );
		record[84] = (byte) getPort();
		record[85] = (byte) ( getPort() >> 8 );
		ByteArrayOutputStream dmi = new ByteArrayOutputStream();
		dmi.write( new byte[] { 42, (byte) ( 9 + record.length ), 1, 0, 0x40, 0, 1, 4, (byte) record.length } );
		dmi.write( record );
		dmi.write( new byte[] { 0, 0, 127, 4, 2, 0, 0, 0 } );
		Files.createDirectories( aDir );
		Files.write( aDir.resolve( "DMI" ), dmi.toByteArray() );
	}

	/**
	 * Only HTTP Basic credentials are checked, against the user.* entries of the BMC description;
	 * a Redfish service also lets clients log in through its SessionService and then send an
	 * X-Auth-Token header, which this stub neither serves nor accepts.
	 */
	private boolean isAuthorized( HttpExchange aEx ) {
		String auth = aEx.getRequestHeaders().getFirst( "Authorization" );
		if( auth == null || !auth.startsWith( "Basic " ) ) {
			return false;
		}
		String[] pair = new String( Base64.getDecoder().decode( auth.substring( 6 ) ), StandardCharsets.UTF_8 ).split( ":", 2 );
		return accounts().values().stream().anyMatch( a -> a[0].equals( pair[0] ) && pair.length == 2 && a[1].equals( pair[1] ) );
	}

	private void handle( HttpExchange aEx ) throws java.io.IOException {
		String method = aEx.getRequestMethod();
		String path = aEx.getRequestURI().getPath().replaceAll( "/+$", "" );
		Map<?, ?> body = "PATCH".equals( method ) || "POST".equals( method ) ? readBody( aEx ) : null;
		Object answer = null;
		int status = 200;
		// The service root here holds only RedfishVersion and Id, whereas a Redfish service root
		// also carries @odata.id, @odata.type, Name and links to its collections such as Systems,
		// Chassis, AccountService and SessionService; the other answers below likewise lack
		// @odata.id and @odata.type.
		if( path.equals( ROOT ) && method.equals( "GET" ) ) {
			answer = Map.of( "RedfishVersion", "1.8.0", "Id", "RootService" );
		} else if( !isAuthorized( aEx ) ) {
			status = 401;
		} else if( path.equals( ROOT + "/Chassis/1" ) && method.equals( "GET" ) ) {
			answer = Map.of( "Id", "1", "Name", "Chassis" );
		} else if( path.equals( ROOT + "/AccountService/Accounts" ) && method.equals( "GET" ) ) {
			List<Map<String, String>> members = new ArrayList<>();
			accounts().keySet().forEach( id -> members.add( Map.of( "@odata.id", path + "/" + id ) ) );
			answer = Map.of( "Members", members );
		} else if( path.startsWith( ROOT + "/AccountService/Accounts/" ) ) {
			String id = path.substring( path.lastIndexOf( '/' ) + 1 );
			String[] account = accounts().get( id );
			if( account == null ) {
				status = 404;
			} else if( method.equals( "GET" ) ) {
				answer = Map.of( "Id", id, "UserName", account[0] );
			} else if( method.equals( "DELETE" ) ) {
				bmc().set( "user." + id, null );
				status = 204;
			} else {
				status = 405;
			}
		} else if( path.equals( ROOT + "/UpdateService/Oem/Velvera/FwVersions" ) && method.equals( "GET" ) ) {
			answer = bmc().all( "redfish.fw." );
		} else if( path.equals( ROOT + "/Managers/1/Oem/Velvera/SysLockdown" ) && method.equals( "PATCH" ) ) {
			if( body != null && body.get( "SysLockdownEnabled" ) instanceof Boolean ) {
				bmc().set( "redfish.lockdown", body.get( "SysLockdownEnabled" ).toString() );
				answer = Map.of( "SysLockdownEnabled", body.get( "SysLockdownEnabled" ) );
			} else {
				status = 400;
			}
		} else if( path.equals( ROOT + "/Managers/1/Actions/Manager.Reset" ) && method.equals( "POST" ) ) {
			if( body != null && "ForceRestart".equals( body.get( "ResetType" ) ) ) {
				bmc().set( "redfish.resets", String.valueOf( resets() + 1 ) );
				status = 204;
			} else {
				status = 400;
			}
		} else {
			status = 404;
		}
		byte[] out = answer == null ? new byte[0] : mMapper.writeValueAsBytes( answer );
		aEx.getResponseHeaders().set( "Content-Type", "application/json" );
		aEx.sendResponseHeaders( status, status == 204 || out.length == 0 ? -1 : out.length );
		try( OutputStream os = aEx.getResponseBody() ) {
			os.write( out );
		}
	}

	public static int resets() {
		String n = bmc().get( "redfish.resets" );
		return n == null ? 0 : Integer.parseInt( n );
	}

	private Map<?, ?> readBody( HttpExchange aEx ) {
		try {
			return mMapper.readValue( aEx.getRequestBody(), Map.class );
		} catch( Exception e ) {
			return null;
		}
	}
}
