/*
 * Chained with-calls set the pool limits and a connection factory. build() then creates a new SSL
 * context, registers plain and TLS socket factories, and hands both to a new pooling manager.
 * Nothing is cached, so each build() returns an independent pool.
 */
package com.velvera.ssm.httpclient;

import javax.net.ssl.SSLContext;

import org.apache.http.config.Registry;
import org.apache.http.config.RegistryBuilder;
import org.apache.http.conn.HttpClientConnectionManager;
import org.apache.http.conn.socket.ConnectionSocketFactory;
import org.apache.http.conn.socket.PlainConnectionSocketFactory;
import org.apache.http.conn.ssl.NoopHostnameVerifier;
import org.apache.http.conn.ssl.SSLConnectionSocketFactory;
import org.apache.http.conn.ssl.TrustSelfSignedStrategy;
import org.apache.http.impl.conn.ManagedHttpClientConnectionFactory;
import org.apache.http.impl.conn.PoolingHttpClientConnectionManager;
import org.apache.http.ssl.SSLContexts;

/**
 * Pooled connection manager for http and https. The BMC answers with its own self-signed
 * certificate on the host-interface address, so https accepts self-signed certificates and does
 * not match host names. Limits of 0 keep the pool's defaults.
 */
public class HttpClientConnectionManagerBuilder {
	private int mMaxTotal;
	private int mDefaultMaxPerRoute;
	private ManagedHttpClientConnectionFactory mConnectionFactory;

	public HttpClientConnectionManagerBuilder withMaxTotal( int aMaxTotal ) {
		mMaxTotal = aMaxTotal;
		return this;
	}

	public HttpClientConnectionManagerBuilder withDefaultMaxPerRoute( int aMaxPerRoute ) {
		mDefaultMaxPerRoute = aMaxPerRoute;
		return this;
	}

	public HttpClientConnectionManagerBuilder withManagedHttpClientConnectionFactory( ManagedHttpClientConnectionFactory aFactory ) {
		mConnectionFactory = aFactory;
		return this;
	}

	public HttpClientConnectionManager build() {
		SSLContext sslContext;
		try {
			// TrustSelfSignedStrategy accepts a chain of one certificate; any longer chain falls
			// back to the JVM's default trust store.
			sslContext = SSLContexts.custom().loadTrustMaterial( TrustSelfSignedStrategy.INSTANCE ).build();
		} catch( Exception e ) {
			// Building the SSL context throws checked key store and algorithm exceptions; they are
			// rethrown unchecked, so build() declares none.
			throw new IllegalStateException( e );
		}
		Registry<ConnectionSocketFactory> registry = RegistryBuilder.<ConnectionSocketFactory>create()
				.register( "http", PlainConnectionSocketFactory.getSocketFactory() )
				.register( "https", new SSLConnectionSocketFactory( sslContext, NoopHostnameVerifier.INSTANCE ) )
				.build();
		// A null connection factory leaves the library's default factory in place.
		PoolingHttpClientConnectionManager cm = new PoolingHttpClientConnectionManager( registry, mConnectionFactory );
		// Zero or a negative value counts as unset: withMaxTotal(0) keeps the pool's own total,
		// while withMaxTotal(40) caps it at 40 connections.
		if( mMaxTotal > 0 ) {
			cm.setMaxTotal( mMaxTotal );
		}
		if( mDefaultMaxPerRoute > 0 ) {
			cm.setDefaultMaxPerRoute( mDefaultMaxPerRoute );
		}
		return cm;
	}
}
