/*
 * Fluent builder that keeps its settings and copies them into each factory when build() runs.
 */
package com.velvera.ssm.plugin;

import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Builds thread factories whose threads are named prefix + sequence number.
 */
public class ThreadFactoryBuilder {
	private final String mPrefix;
	private boolean mDaemon = false;

	private ThreadFactoryBuilder(String aPrefix) {
		mPrefix = aPrefix;
	}

	public static ThreadFactoryBuilder get(String aPrefix) {
		return new ThreadFactoryBuilder(aPrefix);
	}

	public ThreadFactoryBuilder deamon() {
		mDaemon = true;
		return this;
	}

	public ThreadFactory build() {
		// Each built factory has its own counter starting at 0, and the daemon flag is captured
		// here, so a later deamon() call does not change factories already built. Example: the
		// prefix "worker-" names threads worker-0, worker-1 and so on.
		final AtomicInteger count = new AtomicInteger();
		final boolean daemon = mDaemon;
		return r -> {
			Thread t = new Thread(r, mPrefix + count.getAndIncrement());
			t.setDaemon(daemon);
			return t;
		};
	}
}
