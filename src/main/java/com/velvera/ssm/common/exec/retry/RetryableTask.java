/*
 * Wraps a Callable and runs it again after retryable failures. Instances come from
 * RetryableTaskBuilder, which fills every field.
 */
package com.velvera.ssm.common.exec.retry;

import java.util.List;
import java.util.concurrent.Callable;

/**
 * Calls a task again after one of the retryable exceptions, up to the retry attempts, sleeping
 * sleepTimes[i] (the last one repeats) before retry i. Other exceptions end it at once.
 */
public class RetryableTask<T> implements Callable<T> {
	private final Callable<T> mTask;
	private final List<Class<? extends Throwable>> mRetryableExceptions;
	private final int mRetryAttempt;
	private final long[] mSleepTimes;

	RetryableTask( Callable<T> aTask, List<Class<? extends Throwable>> aRetryableExceptions, int aRetryAttempt, long[] aSleepTimes ) {
		mTask = aTask;
		mRetryableExceptions = aRetryableExceptions;
		mRetryAttempt = aRetryAttempt;
		mSleepTimes = aSleepTimes;
	}

	@Override
	public T call() throws Exception {
		// With mRetryAttempt 2 the task runs up to 3 times, sleeping sleepTimes[0] and then
		// sleepTimes[1] between runs. With sleep times {100} every retry waits 100 ms.
		for( int retry = 0; ; retry++ ) {
			try {
				return mTask.call();
			} catch( Exception e ) {
				// The last failure, or one that is not retryable, is rethrown unchanged. Errors
				// are not Exceptions, so they pass straight through.
				if( retry >= mRetryAttempt || !isRetryable( e ) ) {
					throw e;
				}
			}
			if( mSleepTimes.length > 0 ) {
				// An interrupt during the sleep ends the retries with InterruptedException.
				Thread.sleep( mSleepTimes[Math.min( retry, mSleepTimes.length - 1 )] );
			}
		}
	}

	private boolean isRetryable( Exception aEx ) {
		for( Class<? extends Throwable> type : mRetryableExceptions ) {
			if( type.isInstance( aEx ) ) {
				return true;
			}
		}
		return false;
	}
}
