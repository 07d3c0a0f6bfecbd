/*
 * Collects retry settings and builds RetryableTask instances. One builder can build many tasks,
 * because build copies the exception list and the sleep times.
 */
package com.velvera.ssm.common.exec.retry;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * Builds a RetryableTask. Defaults: no retryable exception, as many retries as sleep times,
 * sleep times 100 ms, 200 ms, 500 ms.
 */
public class RetryableTaskBuilder {
	private final List<Class<? extends Throwable>> mRetryableExceptions = new ArrayList<>();
	/**
	 * Null until set, and null means the count follows the number of sleep times at build time.
	 */
	private Integer mRetryAttempt;
	private long[] mSleepTimes = new long[] { 100L, 200L, 500L };

	public RetryableTaskBuilder addRetryableException( Class<? extends Throwable> aType ) {
		mRetryableExceptions.add( aType );
		return this;
	}

	public RetryableTaskBuilder setRetryAttempt( int aRetryAttempt ) {
		mRetryAttempt = aRetryAttempt;
		return this;
	}

	public RetryableTaskBuilder setSleepTimes( long[] aSleepTimes ) {
		// Copied, so later changes to the caller's array do not reach built tasks. An empty array
		// means retries with no sleep.
		mSleepTimes = aSleepTimes.clone();
		return this;
	}

	public <T> RetryableTask<T> build( Callable<T> aTask ) {
		// The defaults give 3 retries after the first call. setSleepTimes(new long[]{50}) alone
		// gives 1 retry.
		int attempts = mRetryAttempt != null ? mRetryAttempt : mSleepTimes.length;
		return new RetryableTask<T>( aTask, new ArrayList<>( mRetryableExceptions ), attempts, mSleepTimes.clone() );
	}
}
