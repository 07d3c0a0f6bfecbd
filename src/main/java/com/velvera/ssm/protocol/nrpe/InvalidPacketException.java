/*
 * Checked exception for an unreadable packet. The kept version lets the caller build its UNKNOWN
 * answer in a form the peer reads.
 */
package com.velvera.ssm.protocol.nrpe;

/**
 * A packet that cannot be read; carries the version to answer with.
 */
public class InvalidPacketException extends Exception {
	private static final long serialVersionUID = 1L;

	private final PacketVersionEnum mVersion;

	public InvalidPacketException(String aMessage, PacketVersionEnum aVersion) {
		super(aMessage);
		mVersion = aVersion;
	}

	public PacketVersionEnum getVersion() {
		return mVersion;
	}
}
