/*
 * A daemon thread that blocks in waitFor, so another thread can poll for the end of the process
 * without blocking itself.
 */
package com.velvera.ssm.plugin;

/**
 * Waits for a process on its own thread, keeping its exit value or the exception met.
 */
public class ProcessWatcher extends Thread {
	private final Process mProcess;
	/**
	 * Volatile, so the polling thread sees what run writes; both fields stay null while the
	 * process runs.
	 */
	private volatile Integer mExitValue = null;
	private volatile Exception mException = null;

	public ProcessWatcher(Process aProcess) {
		super("ProcessWatcher");
		mProcess = aProcess;
		setDaemon(true);
	}

	@Override
	public void run() {
		try {
			mExitValue = mProcess.waitFor();
		} catch (Exception e) {
			mException = e;
		}
	}

	public boolean hasExitValue() {
		return null != mExitValue;
	}

	/**
	 * Call this only after hasExitValue() is true, since unboxing the null value throws.
	 */
	public int exitValue() {
		return mExitValue;
	}

	public boolean hasException() {
		return null != mException;
	}

	public Exception getException() {
		return mException;
	}
}
