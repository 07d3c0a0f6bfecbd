/*
 * Wraps a Lock so that try (AutoCloseableLock l = wrapper.lock()) holds it for the block. lock()
 * returns the wrapper so that it can serve as the resource, and close() unlocks.
 */
package com.velvera.ssm.common.concurrent.locks;

import java.util.concurrent.locks.Lock;

/**
 * Lets a Lock be held by try-with-resources: lock() takes it, close() gives it back.
 */
public class AutoCloseableLock implements AutoCloseable {
	private final Lock mLock;

	public AutoCloseableLock( Lock aLock ) {
		mLock = aLock;
	}

	public AutoCloseableLock lock() {
		mLock.lock();
		return this;
	}

	@Override
	public void close() {
		mLock.unlock();
	}
}
