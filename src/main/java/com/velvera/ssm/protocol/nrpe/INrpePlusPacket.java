/*
 * A common view of request and response packets, so callers can read the message and build answers
 * without knowing the version.
 */
package com.velvera.ssm.protocol.nrpe;

/**
 * An NRPE packet of either version: version, type, CRC32, result code, message and end code.
 */
public interface INrpePlusPacket {

	public PacketVersionEnum getPacketVersion();

	public void setPacketVersion(PacketVersionEnum aVersion);

	public void setPacketType(PacketTypeEnum aType);

	public void setResultCode(short aResultCode);

	/**
	 * The message as ISO-8859-1 text.
	 */
	public String getMessage();

	public void setMessage(String aMessage);

	public void setEndCode(String aEndCode);

	/**
	 * Call this after the last setter and before getBytes, because getBytes writes the stored CRC.
	 */
	public void updateCRCCode();

	public byte[] getBytes();
}
