package com.velvera.ssm.config.server;

/**
 * A "cfg_file=", "cfg_dir=" or "resource_file=" line.
 */
public interface IDirectiveConfig extends IResourceConfig {
}
