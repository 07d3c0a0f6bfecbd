/*
 * Registry of parsed configs by type and key, plus the files and folders they came from.
 * readConfig adds files here, and SD5ConfigPlatform copies the files and folders into the model
 * context.
 */
package com.velvera.ssm.config;

import java.io.Serializable;
import java.util.List;
import java.util.Set;

/**
 * Holds the configs read from the configuration files, by type.
 */
public interface IConfigContext extends Serializable {

	public void addConfig(IRootConfig aConfig);

	public <T extends IRootConfig> T getConfig(Class<T> aClass, String aKey);

	public <T extends IRootConfig> List<T> getConfigs(Class<T> aClass);

	public List<IRootConfig> getAllConfigs();

	public void addFile(String aFile);

	public void addFolder(String aFolder);

	public Set<String> getFiles();

	public Set<String> getFolders();
}
