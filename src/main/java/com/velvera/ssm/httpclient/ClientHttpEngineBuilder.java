/*
 * Collects a connection manager and an optional request config through chained with-calls; build()
 * then wraps a new Apache HttpClient in a RESTEasy engine. Every build() makes a separate client,
 * but all clients from one builder share the same connection manager.
 */
package com.velvera.ssm.httpclient;

import org.apache.http.client.config.RequestConfig;
import org.apache.http.conn.HttpClientConnectionManager;
import org.apache.http.impl.client.HttpClientBuilder;
import org.jboss.resteasy.client.jaxrs.ClientHttpEngine;
import org.jboss.resteasy.client.jaxrs.engines.ApacheHttpClient43Engine;

/**
 * RESTEasy engine over an Apache HttpClient using the given pool and request settings.
 */
public class ClientHttpEngineBuilder {
	private HttpClientConnectionManager mConnectionManager;
	private RequestConfig mRequestConfig;

	public ClientHttpEngineBuilder withConnectionManager( HttpClientConnectionManager aConnectionManager ) {
		mConnectionManager = aConnectionManager;
		return this;
	}

	public ClientHttpEngineBuilder withRequestConfig( RequestConfig aRequestConfig ) {
		mRequestConfig = aRequestConfig;
		return this;
	}

	public ClientHttpEngine build() {
		HttpClientBuilder builder = HttpClientBuilder.create().setConnectionManager( mConnectionManager );
		// Without a request config, the client keeps HttpClient's built-in timeouts and defaults.
		if( mRequestConfig != null ) {
			builder.setDefaultRequestConfig( mRequestConfig );
		}
		return new ApacheHttpClient43Engine( builder.build() );
	}
}
