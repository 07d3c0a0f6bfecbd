/*
 * Collects the configs parsed from all files into one list, in the order they were added. It also
 * records the paths of the files and folders read, each kept once in first-seen order. Type
 * lookups compare getType exactly, so a config is found only under the interface its getType
 * returns.
 */
package com.velvera.ssm.config.internal;

import com.velvera.ssm.config.IConfigContext;
import com.velvera.ssm.config.IRootConfig;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

public class ConfigContextImp implements IConfigContext {
	private static final long serialVersionUID = 1L;

	private final List<IRootConfig> mConfigs = new ArrayList<IRootConfig>();
	private final Set<String> mFiles = new LinkedHashSet<String>();
	private final Set<String> mFolders = new LinkedHashSet<String>();

	@Override
	public synchronized void addConfig(IRootConfig aConfig) {
		mConfigs.add(aConfig);
	}

	@Override
	public synchronized <T extends IRootConfig> T getConfig(Class<T> aClass, String aKey) {
		// Returns the first match in insertion order; a null key never matches.
		for (T config : getConfigs(aClass)) {
			if (null != aKey && aKey.equals(config.getKey())) {
				return config;
			}
		}
		return null;
	}

	@Override
	public synchronized <T extends IRootConfig> List<T> getConfigs(Class<T> aClass) {
		List<T> list = new ArrayList<T>();
		for (IRootConfig config : mConfigs) {
			// This is an exact match, not instanceof. A DirectiveConfigImp reports
			// IDirectiveConfig, so a query for IResourceConfig.class does not return it.
			if (config.getType() == aClass) {
				list.add(aClass.cast(config));
			}
		}
		return list;
	}

	@Override
	public synchronized List<IRootConfig> getAllConfigs() {
		return new ArrayList<IRootConfig>(mConfigs);
	}

	@Override
	public void addFile(String aFile) {
		mFiles.add(aFile);
	}

	@Override
	public void addFolder(String aFolder) {
		mFolders.add(aFolder);
	}

	@Override
	public Set<String> getFiles() {
		// Returns the live set, not a copy, unlike getAllConfigs.
		return mFiles;
	}

	@Override
	public Set<String> getFolders() {
		return mFolders;
	}
}
