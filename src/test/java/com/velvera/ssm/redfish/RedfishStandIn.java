package com.velvera.ssm.redfish;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * Stand-in for a BMC's Redfish service, for tests: HTTPS on 127.0.0.1 with a self-signed
 * certificate, serving only what the agent requests (service root, Chassis/1, accounts, the
 * firmware versions, system lockdown, manager reset). One per JVM.
 */
public final class RedfishStandIn {
	private static final String ROOT = "/redfish/v1";
	private static RedfishStandIn mInstance;
	private final ObjectMapper mMapper = new ObjectMapper();
	private final HttpsServer mServer;
	/** account id -> user name, password */
	public final Map<String, String[]> accounts = new ConcurrentHashMap<>();
	public final Map<String, String> fwVersions = new LinkedHashMap<>();
	public volatile Boolean lockdown;
	public volatile int resets;

	public static synchronized RedfishStandIn get() throws Exception {
		if( mInstance == null ) {
			mInstance = new RedfishStandIn();
		}
		return mInstance;
	}

	private RedfishStandIn() throws Exception {
		char[] pass = "standin".toCharArray();
		File store = File.createTempFile( "redfish-standin", ".p12" );
		store.delete();
		Process keytool = new ProcessBuilder( System.getProperty( "java.home" ) + "/bin/keytool", "-genkeypair", "-alias", "bmc",
				"-keyalg", "RSA", "-keysize", "2048", "-dname", "CN=127.0.0.1", "-validity", "2", "-storetype", "PKCS12",
				"-keystore", store.getPath(), "-storepass", "standin", "-keypass", "standin" ).redirectErrorStream( true ).redirectOutput( ProcessBuilder.Redirect.DISCARD ).start();
		if( keytool.waitFor() != 0 ) {
			throw new IllegalStateException( "keytool failed" );
		}
		KeyStore ks = KeyStore.getInstance( "PKCS12" );
		try( FileInputStream in = new FileInputStream( store ) ) {
			ks.load( in, pass );
		}
		store.delete();
		KeyManagerFactory kmf = KeyManagerFactory.getInstance( KeyManagerFactory.getDefaultAlgorithm() );
		kmf.init( ks, pass );
		SSLContext ssl = SSLContext.getInstance( "TLS" );
		ssl.init( kmf.getKeyManagers(), null, null );
		mServer = HttpsServer.create( new InetSocketAddress( "127.0.0.1", 0 ), 0 );
		mServer.setHttpsConfigurator( new HttpsConfigurator( ssl ) );
		mServer.createContext( ROOT, this::handle );
		mServer.start();
	}

	public int getPort() {
		return mServer.getAddress().getPort();
	}

	private boolean isAuthorized( HttpExchange aEx ) {
		String auth = aEx.getRequestHeaders().getFirst( "Authorization" );
		if( auth == null || !auth.startsWith( "Basic " ) ) {
			return false;
		}
		String[] pair = new String( Base64.getDecoder().decode( auth.substring( 6 ) ), StandardCharsets.UTF_8 ).split( ":", 2 );
		return accounts.values().stream().anyMatch( a -> a[0].equals( pair[0] ) && pair.length == 2 && a[1].equals( pair[1] ) );
	}

	private void handle( HttpExchange aEx ) throws java.io.IOException {
		String method = aEx.getRequestMethod();
		String path = aEx.getRequestURI().getPath().replaceAll( "/+$", "" );
		Map<?, ?> body = "PATCH".equals( method ) || "POST".equals( method ) ? readBody( aEx ) : null;
		Object answer = null;
		int status = 200;
		if( path.equals( ROOT ) && method.equals( "GET" ) ) {
			answer = Map.of( "RedfishVersion", "1.8.0", "Id", "RootService" );
		} else if( !isAuthorized( aEx ) ) {
			status = 401;
		} else if( path.equals( ROOT + "/Chassis/1" ) && method.equals( "GET" ) ) {
			answer = Map.of( "Id", "1", "Name", "Chassis" );
		} else if( path.equals( ROOT + "/AccountService/Accounts" ) && method.equals( "GET" ) ) {
			List<Map<String, String>> members = new ArrayList<>();
			accounts.keySet().forEach( id -> members.add( Map.of( "@odata.id", path + "/" + id ) ) );
			answer = Map.of( "Members", members );
		} else if( path.startsWith( ROOT + "/AccountService/Accounts/" ) ) {
			String id = path.substring( path.lastIndexOf( '/' ) + 1 );
			String[] account = accounts.get( id );
			if( account == null ) {
				status = 404;
			} else if( method.equals( "GET" ) ) {
				answer = Map.of( "Id", id, "UserName", account[0] );
			} else if( method.equals( "DELETE" ) ) {
				accounts.remove( id );
				status = 204;
			} else {
				status = 405;
			}
		} else if( path.equals( ROOT + "/UpdateService/Oem/Velvera/FwVersions" ) && method.equals( "GET" ) ) {
			answer = fwVersions;
		} else if( path.equals( ROOT + "/Managers/1/Oem/Velvera/SysLockdown" ) && method.equals( "PATCH" ) ) {
			if( body != null && body.get( "SysLockdownEnabled" ) instanceof Boolean ) {
				lockdown = (Boolean)body.get( "SysLockdownEnabled" );
				answer = Map.of( "SysLockdownEnabled", lockdown );
			} else {
				status = 400;
			}
		} else if( path.equals( ROOT + "/Managers/1/Actions/Manager.Reset" ) && method.equals( "POST" ) ) {
			if( body != null && "ForceRestart".equals( body.get( "ResetType" ) ) ) {
				resets++;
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

	private Map<?, ?> readBody( HttpExchange aEx ) {
		try {
			return mMapper.readValue( aEx.getRequestBody(), Map.class );
		} catch( Exception e ) {
			return null;
		}
	}
}
