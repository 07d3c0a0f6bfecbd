/*
 * Keeps a snapshot of the flash console output in a temp file under the cache path, so that
 * progress can be read back later. Reads, writes and deletes all synchronize on one static lock,
 * so calls from any instance in the same JVM are serialized. Failures are logged and never thrown
 * to the caller.
 */
package com.velvera.ssm.repository.flashbios.impl;

import com.velvera.ssm.common.Consts;
import com.velvera.ssm.common.io.FileUtil;
import com.velvera.ssm.repository.flashbios.FdtFlashBiosProgressStatusRepository;

import java.io.File;
import java.io.IOException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Uses the flash console output, kept in a temp file, to monitor flash BIOS progress.
 */
public class FdtFlashBIOSProgressStatusRepositoryImpl implements FdtFlashBiosProgressStatusRepository {

	private static Logger logger = LoggerFactory.getLogger(FdtFlashBIOSProgressStatusRepositoryImpl.class);

	private static final String CONSOLE_TEMP_FILE = Consts.SD5_CACHE_PATH + "/FlashConsoleTemp.txt";

	/**
	 * Static, so every instance shares it and the file is guarded across instances as well as
	 * threads.
	 */
	private static Object lock = new Object();

	@Override
	public String readSnapshot() {
		synchronized (lock) {
			// A missing file is not an error: it falls through to the empty string below.
			if (FileUtil.isExist(CONSOLE_TEMP_FILE)) {
				try {
					return FileUtil.getContent(new File(CONSOLE_TEMP_FILE));
				}
				catch (IOException e) {
					// A read failure is logged and the method returns the empty string, as if
					// there were no snapshot.
					logger.warn("read flash cache fail.", e);
				}
			}
			return "";
		}
	}

	@Override
	public void writeSnapshot(String result) {
		synchronized (lock) {
			try {
				// Writes the given console text to the temp file through FileUtil; an IOException
				// is logged at error level and swallowed.
				FileUtil.create(result, CONSOLE_TEMP_FILE);
			}
			catch (IOException ex) {
				logger.error("write console temp file fail", ex);
			}
		}
	}

	@Override
	public void deleteSnapshot() {
		synchronized (lock) {
			// A failed delete is logged as a warning and not thrown.
			if (!FileUtil.deleteEx(CONSOLE_TEMP_FILE)) {
				logger.warn("Failed to delete {}", CONSOLE_TEMP_FILE);
			}
		}
	}
}
