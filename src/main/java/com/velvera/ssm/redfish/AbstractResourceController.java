/*
 * Base of the Redfish controllers. Subclasses read a path as a given type with get and change it
 * with send, both through invoke. invoke builds the request on one JVM-wide client, adds Basic
 * credentials when a user name is set, and turns transport errors, status 300 or above, and
 * unreadable bodies into ResourceRequestException. Setters return this for chaining, and the root
 * address must be set before the first request.
 */
package com.velvera.ssm.redfish;

import com.velvera.ssm.httpclient.ClientBuilder;
import com.velvera.ssm.redfish.exceptions.ResourceRequestException;

import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.ws.rs.client.Client;
import javax.ws.rs.client.Entity;
import javax.ws.rs.client.Invocation;
import javax.ws.rs.core.HttpHeaders;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response;

import org.apache.http.client.config.RequestConfig;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Reads and changes the resources of one Redfish service (root address, user, password). With
 * cacheable set, a resource read is reused for CACHE_TTL_MS.
 */
public abstract class AbstractResourceController<T> {
	private static final Logger logger = LoggerFactory.getLogger( AbstractResourceController.class );
	protected static final String REDFISH_ROOT = "/redfish/v1";
	private static final long CACHE_TTL_MS = 30000L;
	/**
	 * One client shared by all controllers and created lazily by getClient; volatile makes the
	 * double-checked creation publish a fully built client.
	 */
	private static volatile Client mClient;

	private URI mRootService;
	private String mUsername;
	private String mPassword;
	private boolean mCacheable;
	/**
	 * Per-instance cache keyed by path, so controllers never share cached reads.
	 */
	private final Map<String, CachedResource> mCache = new ConcurrentHashMap<>();

	private static Client getClient() {
		if( mClient == null ) {
			synchronized( AbstractResourceController.class ) {
				if( mClient == null ) {
					// A pool of 20 connections with 10 per route; a request fails after 10 s
					// without a connection or 30 s waiting for data.
					mClient = new ClientBuilder().withMaxConnection( 20 ).withMaxConnecPerRoute( 10 )
							.withRequestConfig( RequestConfig.custom().setConnectTimeout( 10000 ).setSocketTimeout( 30000 ).build() )
							.build();
				}
			}
		}
		return mClient;
	}

	public AbstractResourceController<T> setRootService( URI aRootService ) {
		mRootService = aRootService;
		return this;
	}

	public AbstractResourceController<T> setUsername( String aUsername ) {
		mUsername = aUsername;
		return this;
	}

	public AbstractResourceController<T> setPassword( String aPassword ) {
		mPassword = aPassword;
		return this;
	}

	public AbstractResourceController<T> setCacheable( boolean aCacheable ) {
		mCacheable = aCacheable;
		return this;
	}

	protected String getUsername() {
		return mUsername;
	}

	private Invocation.Builder request( String aPath ) {
		Invocation.Builder builder = getClient().target( mRootService ).path( aPath ).request( MediaType.APPLICATION_JSON_TYPE );
		if( mUsername != null ) {
			// A null password is sent as empty, so the token becomes the user name and a colon
			// before Base64 encoding.
			String token = mUsername + ":" + ( mPassword == null ? "" : mPassword );
			builder.header( HttpHeaders.AUTHORIZATION, "Basic " + Base64.getEncoder().encodeToString( token.getBytes( StandardCharsets.UTF_8 ) ) );
		}
		return builder;
	}

	protected <R> R get( String aPath, Class<R> aType ) throws ResourceRequestException {
		CachedResource cached = mCacheable ? mCache.get( aPath ) : null;
		// A hit needs the same path, an instance of the requested type and an age under 30000 ms.
		// Stored at t=0, a read at 29999 ms reuses the entry, and a read at 30000 ms asks the
		// service again.
		if( cached != null && aType.isInstance( cached.mResource ) && System.currentTimeMillis() - cached.mTime < CACHE_TTL_MS ) {
			return aType.cast( cached.mResource );
		}
		R resource = invoke( "GET", aPath, null, aType );
		if( mCacheable ) {
			// Only successful reads are stored, since a failed GET throws before this point.
			mCache.put( aPath, new CachedResource( resource ) );
		}
		return resource;
	}

	/**
	 * Sends a PATCH, POST or DELETE (aBody as JSON, may be null) and checks the status.
	 */
	protected void send( String aMethod, String aPath, Object aBody ) throws ResourceRequestException {
		// Any change first clears the whole cache, so later reads see the new state of the
		// service.
		mCache.clear();
		invoke( aMethod, aPath, aBody, null );
	}

	private <R> R invoke( String aMethod, String aPath, Object aBody, Class<R> aType ) throws ResourceRequestException {
		Response response;
		try {
			// A null body sends the request without an entity.
			response = request( aPath ).method( aMethod, aBody == null ? null : Entity.json( aBody ) );
		} catch( RuntimeException e ) {
			throw new ResourceRequestException( aMethod + " " + mRootService + aPath + " failed.", e );
		}
		try {
			int status = response.getStatus();
			// Statuses of 300 and above, redirects included, count as failures. This exception is
			// checked, so the RuntimeException catch below does not catch it.
			if( status >= 300 ) {
				logger.debug( "{} {}{} answered {}", aMethod, mRootService, aPath, status );
				throw new ResourceRequestException( aMethod + " " + mRootService + aPath + " answered " + status + ".", status );
			}
			return aType == null ? null : response.readEntity( aType );
		} catch( RuntimeException e ) {
			throw new ResourceRequestException( "Unreadable answer to " + aMethod + " " + mRootService + aPath + ".", e );
		} finally {
			// Closes the response on every path, success or failure.
			response.close();
		}
	}

	private static class CachedResource {
		private final Object mResource;
		private final long mTime = System.currentTimeMillis();

		CachedResource( Object aResource ) {
			mResource = aResource;
		}
	}
}
