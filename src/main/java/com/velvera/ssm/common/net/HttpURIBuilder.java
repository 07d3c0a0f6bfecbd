/*
 * A fluent builder: custom() starts one, withHost and withPort set the fields, and build assembles
 * a java.net.URI. The scheme is always https.
 */
package com.velvera.ssm.common.net;

import java.net.URI;
import java.net.URISyntaxException;

/**
 * Builds a service address: https://host[:port], IPv6 hosts in brackets, no port when it is not
 * positive.
 */
public class HttpURIBuilder {
	private String mScheme = "https";
	private String mHost;
	private int mPort = -1;

	private HttpURIBuilder() {
	}

	public static HttpURIBuilder custom() {
		return new HttpURIBuilder();
	}

	public HttpURIBuilder withHost( String aHost ) {
		mHost = aHost;
		return this;
	}

	public HttpURIBuilder withPort( int aPort ) {
		mPort = aPort;
		return this;
	}

	public URI build() {
		try {
			return new URI( mScheme, null, mHost, mPort > 0 ? mPort : -1, null, null, null );
		} catch( URISyntaxException e ) {
			throw new IllegalArgumentException( e );
		}
	}
}
