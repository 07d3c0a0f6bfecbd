/*
 * An immutable pair. A response without a body, such as a 204, still carries its status, and
 * getEntity then gives an empty Optional.
 */
package com.velvera.ssm.httpclient;

import java.util.Optional;

/**
 * Status code and (maybe absent) entity of one HTTP response.
 */
public class HttpResponse<T> {
	private final int mStatus;
	private final T mEntity;

	public HttpResponse( int aStatus, T aEntity ) {
		mStatus = aStatus;
		mEntity = aEntity;
	}

	public int getStatus() {
		return mStatus;
	}

	public Optional<T> getEntity() {
		return Optional.ofNullable( mEntity );
	}
}
