/*
 * An immutable value with three getters. The base address is kept as a URI and the request path as
 * a plain string, so callers combine the two as they need.
 */
package com.velvera.ssm.httpclient;

import java.net.URI;

/**
 * Method and address of one HTTP request, for logs.
 */
public class RequestInfo {
	private final String mHttpMethod;
	private final URI mBaseURI;
	private final String mRequestURI;

	public RequestInfo( String aHttpMethod, URI aBaseURI, String aRequestURI ) {
		mHttpMethod = aHttpMethod;
		mBaseURI = aBaseURI;
		mRequestURI = aRequestURI;
	}

	public String getHttpMethod() {
		return mHttpMethod;
	}

	public URI getBaseURI() {
		return mBaseURI;
	}

	public String getRequestURI() {
		return mRequestURI;
	}
}
