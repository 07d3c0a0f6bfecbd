/*
 * Keeps the status of a flash BIOS job, an exit code and a message, in a properties file under the
 * cache directory, so one process can write progress and others can poll it. save and read take
 * the in-process read/write lock first and then an OS lock on a separate lock file (exclusive to
 * write, shared to read), and release them in reverse order. read reloads only when the cache
 * file's modification time has changed. isCacheAvailable reports whether an updater process is
 * running.
 */
package com.velvera.ssm.dao.bios.internal;

import com.velvera.ssm.common.Consts;
import com.velvera.ssm.common.PlatformUtil;
import com.velvera.ssm.common.StringUtil;
import com.velvera.ssm.common.ThreadUtil;
import com.velvera.ssm.common.WMIUtil;
import com.velvera.ssm.common.concurrent.locks.AutoCloseableLock;
import com.velvera.ssm.common.io.FileUtil;
import com.velvera.ssm.exception.UnhandledException;
import com.velvera.ssm.plugin.ExitCodeEnum;
import com.velvera.ssm.plugin.IPluginState;
import com.velvera.ssm.plugin.PluginStateImpl;
import com.velvera.ssm.sysinfo.util.CommandShell;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.channels.FileLock;
import java.nio.channels.OverlappingFileLockException;
import java.util.Properties;
import java.util.concurrent.locks.ReentrantReadWriteLock;

import org.apache.commons.io.FileUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class FlashBIOSCache  {
	
	private static Logger logger=  LoggerFactory.getLogger(FlashBIOSCache.class);
	
	public static final String CACHE_FILE_PATH = StringUtil.apendStrings(Consts.SD5_CACHE_PATH, File.separator, "flashBiosCache");
	public static final String LOCKFILE = StringUtil.apendStrings(Consts.SD5_CACHE_PATH, File.separator, "file.lock"); 

	final static String STATUS_KEY = "STATUS";

	final static String MSG_KEY = "MSG";
	
	private Properties mProperties = null;

	/**
	 * Modification time of the cache file at the last save or load; read compares against it to
	 * skip reloading.
	 */
	private long mLastModified = 0;
	
	private final ReentrantReadWriteLock rwLock = new ReentrantReadWriteLock();

	/**
	 * Deletes and recreates the lock file on each construction, so it exists before read opens it
	 * read-only.
	 */
	public FlashBIOSCache(){
		createLockFile();
	}
	
	public static boolean isCacheAvailable() {
        return checkProcess();
    }

	/**
	 * @info check if the process run status
	 */
    private static boolean checkProcess(){
    	
    	// On Windows a WMI query counts processes whose command line matches AFUWIN or the sum.exe
    	// UpdateBios pattern, with % as the LIKE wildcard.
    	if (PlatformUtil.isWindows()) {
			long init = System.currentTimeMillis();
    		String query = "select * from win32_process where Commandline like '%AFUWIN%' or "
    				+ "Commandline like '%"+"sum.exe% -c UpdateBios --file ../rom/"+"%'";

			int count = WMIUtil.getInstanceNumbers(query);

	    	long fin = System.currentTimeMillis();
	    	logger.debug("count = {},{}",count,fin-init);
			return count > 0;
		} else {
			// look for a running "sum -c UpdateBios --file ../rom/..." process
			String result = CommandShell.execute("/bin/sh", "-c", "ps -eo ucmd,cmd") ;
			String[] lines = result.split("\n");
			for(String line: lines){
				// The ucmd column comes first, so startsWith matches the process name and contains
				// matches its arguments.
				if(line.startsWith("sum") && line.contains(" -c UpdateBios --file ../rom/")){
					return true;
				}
			} 
			return false;
		}
    }
    
	public IPluginState getStatus() {
		read();
		if (mProperties == null) {
			return new PluginStateImpl(ExitCodeEnum.UNKNOWN, "Can't get flash bios status.");
		} else {
			ExitCodeEnum status = ExitCodeEnum.parseString((String)mProperties.get(STATUS_KEY));
			return new PluginStateImpl(status, mProperties.getProperty(MSG_KEY));
		}
	}
	
	public void setStatus(IPluginState aState) {
		if(mProperties == null){
			mProperties = new Properties();
		}
		// The full name is stored so getStatus can turn it back into the enum with parseString.
		mProperties.setProperty(STATUS_KEY, aState.getExitCode().getFullName());
		mProperties.setProperty(MSG_KEY, aState.getOutputData());
		save();
	}

	public void remove() {
		// Both files are deleted; an IOException is logged, not thrown.
		try {
			if (FileUtil.isExist(CACHE_FILE_PATH))
				FileUtils.forceDelete(new File(CACHE_FILE_PATH));
			
			if (FileUtil.isExist(LOCKFILE))
				FileUtils.forceDelete(new File(LOCKFILE));
				
		} catch (IOException e) {
			logger.error("Remove FlashBIOS cache file failed.", e);
		}
	}
	
	public void save() {
		int maxRetry = 3;
		File cacheFile = new File(CACHE_FILE_PATH);
		
		int count = 0;
		// The loop repeats only after an OverlappingFileLockException, the one path that raises
		// count: success returns at once, and after three overlaps a second apart the method
		// returns without writing.
		do{
			try { 	      
				try(AutoCloseableLock lock = new AutoCloseableLock(rwLock.writeLock()).lock();
					RandomAccessFile file = new RandomAccessFile(new File(LOCKFILE), "rw");
					FileLock nioLock = file.getChannel().lock(); 
					){

					FileUtil.saveRemotePropertyValue(CACHE_FILE_PATH, mProperties); 
					
					// Recording the new time stops the next read from reloading the data just
					// written.
					mLastModified = cacheFile.lastModified();
					return;
				} 
			} catch (OverlappingFileLockException e){
				ThreadUtil.sleep(1000);
				count++;
			} catch (Exception e) {
				throw new UnhandledException(e);
			} 
		} while (count < maxRetry && count != 0);			
	}

	public void read()  {
		int maxRetry = 3;
		File cacheFile = new File(CACHE_FILE_PATH);
		
		int count = 0;
		// The shared lock from 0 to Integer.MAX_VALUE needs a readable channel, hence mode "r"; a
		// missing lock file makes the open fail, rethrown as UnhandledException.
		do{
			try(
				AutoCloseableLock lock = new AutoCloseableLock(rwLock.readLock()).lock();
				RandomAccessFile file = new RandomAccessFile(new File(LOCKFILE), "r");
				FileLock nioLock = file.getChannel().lock(0, Integer.MAX_VALUE, true);
			) {
				
					// A missing cache file reports 0, the initial mLastModified, so before any
					// save read returns with mProperties null and getStatus yields UNKNOWN.
					if (mLastModified == cacheFile.lastModified() ) {
						return;
					}
					mProperties = FileUtil.getRemotePropertyValue(CACHE_FILE_PATH);
						
					mLastModified = cacheFile.lastModified();
			} catch (OverlappingFileLockException e){
				ThreadUtil.sleep(1000);
				count++;
			} catch (Exception e) {
				throw new UnhandledException(e);
			} 
		} while (count < maxRetry && count != 0);		
	}
	
	private void createLockFile() {
		try {
			if(FileUtil.isExist(LOCKFILE)){
				FileUtil.deleteRetry(LOCKFILE);
			}
			FileUtil.create("", LOCKFILE); 
		} catch (IOException e) {
			logger.error("",e);
		} 
	}
}
