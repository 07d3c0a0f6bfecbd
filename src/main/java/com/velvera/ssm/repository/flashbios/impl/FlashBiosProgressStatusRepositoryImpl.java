/*
 * Builds a ProgressStatus from the flash BIOS cache. The summary and exit code are copied from the
 * cache's plugin state only when the cache file exists.
 */
package com.velvera.ssm.repository.flashbios.impl;

import com.velvera.ssm.dao.bios.internal.FlashBIOSCache;
import com.velvera.ssm.plugin.IPluginState;
import com.velvera.ssm.repository.flashbios.FlashBiosProgressStatusRepository;
import com.velvera.ssm.repository.flashbios.vo.ProgressStatus;

import java.io.File;

public class FlashBiosProgressStatusRepositoryImpl implements FlashBiosProgressStatusRepository {

	private final FlashBIOSCache snapshot;
	/**
	 * One instance is created and reused, so every call returns the same object, updated in place.
	 */
	private ProgressStatus progressStatus;
	private final File cacheFile = new File(FlashBIOSCache.CACHE_FILE_PATH);

	public FlashBiosProgressStatusRepositoryImpl() {
		snapshot = new FlashBIOSCache();
		progressStatus = new ProgressStatus();
	}

	@Override
	public ProgressStatus getProgressStatus() {

		// With no cache file, the last values are returned unchanged: an empty summary and UNKNOWN
		// before any cache was seen.
		if (!isCacheExisted()) {
			return progressStatus;
		}

		IPluginState cacheState = snapshot.getStatus();
		progressStatus.setSummary(cacheState.getSummary());
		progressStatus.setExitCode(cacheState.getExitCode());
		return progressStatus;
	}

	private boolean isCacheExisted() {

		// Checked on every call, so a cache file that appears later is picked up.
		return cacheFile.exists();
	}

}
