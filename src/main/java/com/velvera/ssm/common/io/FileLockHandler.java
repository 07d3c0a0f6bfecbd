/*
 * Guards a data file in two layers. Inside the process a read-write lock per absolute path, kept
 * in a static map shared by all instances, does the work; across processes an OS lock on a ".lock"
 * file beside it does. read takes shared locks and write takes exclusive ones, always the process
 * lock first and the file lock second. Both report failure by returning null or false instead of
 * throwing.
 */
package com.velvera.ssm.common.io;

import java.io.File;
import java.io.RandomAccessFile;
import java.nio.channels.FileChannel;
import java.nio.channels.FileLock;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.ReentrantReadWriteLock;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Runs an IFileHandler's read or write under a lock shared by the threads of this process and an
 * OS lock on "<file>.lock" shared with other processes.
 */
public class FileLockHandler {
	private static final Logger logger = LoggerFactory.getLogger( FileLockHandler.class );
	/**
	 * Holds one lock per absolute path, never removed, so every instance for the same file shares
	 * it.
	 */
	private static final ConcurrentMap<String, ReentrantReadWriteLock> mLocks = new ConcurrentHashMap<>();
	private static final int TRY_TIMES = 10;
	private static final long TRY_INTERVAL_MS = 300L;

	private final IFileHandler mHandler;
	private final String mFileName;

	public FileLockHandler( IFileHandler aHandler, String aFileName ) {
		mHandler = aHandler;
		mFileName = aFileName;
	}

	private ReentrantReadWriteLock getLock() {
		// Keyed by absolute path, so relative and absolute names of one file get the same lock.
		return mLocks.computeIfAbsent( new File( mFileName ).getAbsolutePath(), k -> new ReentrantReadWriteLock() );
	}

	private RandomAccessFile openLockFile() throws Exception {
		File lockFile = new File( mFileName + ".lock" );
		File parent = lockFile.getAbsoluteFile().getParentFile();
		if( parent != null ) {
			// The lock file sits in the data file's folder, which is created here if it is
			// missing.
			parent.mkdirs();
		}
		return new RandomAccessFile( lockFile, "rw" );
	}

	/**
	 * Null when the file lock can't be had.
	 */
	public Object read() {
		ReentrantReadWriteLock.ReadLock lock = getLock().readLock();
		lock.lock();
		// A shared lock over the whole file lets other readers in and keeps writers in other
		// processes out. Resources close in reverse order, so the file lock is released before the
		// file is closed.
		try( RandomAccessFile raf = openLockFile(); FileLock fl = raf.getChannel().lock( 0, Long.MAX_VALUE, true ) ) {
			return mHandler.read( mFileName );
		} catch( Exception e ) {
			logger.warn( "read {} under lock failed: {}", mFileName, e.getMessage() );
			return null;
		} finally {
			// Unlocked in finally, so a failing handler never leaves the lock held.
			lock.unlock();
		}
	}

	public boolean write( Object aObj ) {
		return write( aObj, true );
	}

	/**
	 * With aWait the writer waits for the lock as long as it takes; without, it tries for about
	 * three seconds and gives up (returns false).
	 */
	public boolean write( Object aObj, boolean aWait ) {
		ReentrantReadWriteLock.WriteLock lock = getLock().writeLock();
		try {
			if( aWait ) {
				lock.lock();
			} else if( !lock.tryLock( TRY_INTERVAL_MS * TRY_TIMES, TimeUnit.MILLISECONDS ) ) {
				return false;
			}
		} catch( InterruptedException e ) {
			// Sets the interrupt flag again so callers can still see it.
			Thread.currentThread().interrupt();
			return false;
		}
		try( RandomAccessFile raf = openLockFile() ) {
			FileChannel channel = raf.getChannel();
			// With aWait the channel lock blocks. Otherwise tryFileLock polls up to 10 times, 300
			// ms apart, so a write that does not wait can take about six seconds in all before it
			// gives up.
			FileLock fl = aWait ? channel.lock() : tryFileLock( channel );
			if( fl == null ) {
				logger.warn( "{} is locked by another process, not written.", mFileName );
				return false;
			}
			try {
				mHandler.write( aObj, mFileName );
				return true;
			} finally {
				fl.release();
			}
		} catch( Exception e ) {
			logger.warn( "write {} under lock failed: {}", mFileName, e.getMessage() );
			return false;
		} finally {
			lock.unlock();
		}
	}

	private static FileLock tryFileLock( FileChannel aChannel ) throws Exception {
		for( int i = 0; i < TRY_TIMES; i++ ) {
			// Null means another process holds the lock.
			FileLock fl = aChannel.tryLock();
			if( fl != null ) {
				return fl;
			}
			Thread.sleep( TRY_INTERVAL_MS );
		}
		return null;
	}
}
