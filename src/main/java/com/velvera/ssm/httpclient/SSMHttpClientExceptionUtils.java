/*
 * Walks the cause chain of a failure and returns true as soon as one link is a connect, route,
 * timeout or no-response error.
 */
package com.velvera.ssm.httpclient;

import java.net.ConnectException;
import java.net.NoRouteToHostException;
import java.net.SocketTimeoutException;

import org.apache.http.NoHttpResponseException;
import org.apache.http.conn.ConnectTimeoutException;

/**
 * Tells failures worth a retry (the service not answering for now) from the rest.
 */
final class SSMHttpClientExceptionUtils {
	private SSMHttpClientExceptionUtils() {
	}

	static boolean isTemporaryUnavailableException( Throwable aEx ) {
		for( Throwable t = aEx; t != null; t = t.getCause() ) {
			// Example: a ProcessingException wrapping a ConnectException counts as temporary, but
			// one wrapping only a plain IOException does not.
			if( t instanceof ConnectException || t instanceof NoRouteToHostException || t instanceof SocketTimeoutException
					|| t instanceof NoHttpResponseException || t instanceof ConnectTimeoutException ) {
				return true;
			}
			// A cause that points to itself would make the walk repeat forever, so the loop ends
			// here.
			if( t.getCause() == t ) {
				break;
			}
		}
		return false;
	}
}
