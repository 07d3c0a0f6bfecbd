/*
 * A key store's name, file, password and description, each with a getter and a setter. getConfig
 * narrows its return type to IKeystoreConfig, and shallowCopy returns this same interface.
 */
package com.velvera.ssm.model.agent;

import com.velvera.ssm.config.agent.IKeystoreConfig;
import com.velvera.ssm.model.IRootObject;

/**
 * A key store used by an SSL acceptor.
 */
public interface IKeystoreObject extends IRootObject {

    public IKeystoreConfig getConfig();
    public String getDescription();
    public String getKeystoreFile();
    public String getKeystoreName();
    public String getKeystorePassword();
    public void setDescription(String aDescription);
    public void setKeystoreFile(String aKeystoreFile);
    public void setKeystoreName(String aKeystoreName);
    public void setKeystorePassword(String aKeystorePassword);
    public IKeystoreObject shallowCopy();
}
