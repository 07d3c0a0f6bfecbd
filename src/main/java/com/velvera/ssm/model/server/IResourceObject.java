/*
 * Read-only: exposes the key and value of one resource line, with getConfig narrowed to
 * IResourceConfig.
 */
package com.velvera.ssm.model.server;

import com.velvera.ssm.config.server.IResourceConfig;
import com.velvera.ssm.model.IRootObject;

/**
 * A "key=value" resource line of the configuration.
 */
public interface IResourceObject extends IRootObject {

    public IResourceConfig getConfig();

    public String getResourceKey();

    public String getResourceValue();
}
