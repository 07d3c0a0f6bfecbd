/*
 * A checked exception, so callers must handle or declare it; the two-argument form keeps the
 * underlying failure as the cause.
 */
package com.velvera.ssm.httpclient;

/**
 * An HTTP request failed (no connection, bad status, unreadable body).
 */
public class HttpClientException extends Exception {
	private static final long serialVersionUID = 1L;

	public HttpClientException( String aMsg ) {
		super( aMsg );
	}

	public HttpClientException( String aMsg, Throwable aCause ) {
		super( aMsg, aCause );
	}
}
