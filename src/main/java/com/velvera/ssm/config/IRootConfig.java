/*
 * One definition from a configuration file. It carries its key, its type, its properties as a map,
 * and the file and line where it was found. AbstractConfigFactory.validateConfig calls validate
 * and uses the line number and absolute path to locate each error. newInstance builds a config
 * from a parsed definition.
 */
package com.velvera.ssm.config;

import java.io.Serializable;
import java.util.List;
import java.util.Map;

/**
 * One object definition read from a configuration file.
 */
public interface IRootConfig extends Serializable, Cloneable {

	public String getKey();

	public Class<? extends IRootConfig> getType();

	public IRootConfig newInstance(String[] aDefinition);

	public IRootConfig clone();

	public String getObjectName();

	public String[] getAllProperties();

	public String[] getRequireProperties();

	public Map<String, String> getDataMap();

	public List<String> getPropertiesInSource();

	public void setPropertiesInSource(List<String> aProperties);

	public ValidationResult validate();

	public String toFileString();

	public int getRegister();

	public int getId();

	public int getLineNumber();

	public void setLineNumber(int aLineNumber);

	public String getAbsolutePath();

	public void setAbsolutePath(String aPath);
}
