/*
 * A resource config that reports IDirectiveConfig as its type and "directive" as its object name.
 * Context lookups by IDirectiveConfig.class find it, but lookups by IResourceConfig.class do not.
 */
package com.velvera.ssm.config.server.internal;

import com.velvera.ssm.config.IRootConfig;
import com.velvera.ssm.config.server.IDirectiveConfig;

public class DirectiveConfigImp extends ResourceConfigImp implements IDirectiveConfig {
	private static final long serialVersionUID = 1L;

	public DirectiveConfigImp(String[] aDefinition) {
		super(aDefinition);
	}

	@Override
	public Class<? extends IRootConfig> getType() {
		return IDirectiveConfig.class;
	}

	@Override
	public IRootConfig newInstance(String[] aDefinition) {
		return new DirectiveConfigImp(aDefinition);
	}

	@Override
	public String getObjectName() {
		return "directive";
	}
}
