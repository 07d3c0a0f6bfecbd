/*
 * Bundles the address, login and protocol used to reach one BMC as immutable fields.
 * ConfigSystemLockdownInput carries one of these.
 */
package com.velvera.ssm.usecase.bmc;

import com.velvera.ssm.bmc.BmcProtocol;

/**
 * Where and how to reach a BMC. An empty ip means the local BMC (its host interface).
 */
public class BmcInfo {
	/**
	 * Stored as given; a null and an empty ip are not told apart here.
	 */
	private final String mIp;
	private final String mId;
	private final String mPassword;
	private final BmcProtocol mProtocol;

	public BmcInfo( String aIp, String aId, String aPassword, BmcProtocol aProtocol ) {
		mIp = aIp;
		mId = aId;
		mPassword = aPassword;
		mProtocol = aProtocol;
	}

	public String getIp() {
		return mIp;
	}

	public String getId() {
		return mId;
	}

	public String getPassword() {
		return mPassword;
	}

	public BmcProtocol getProtocol() {
		return mProtocol;
	}
}
