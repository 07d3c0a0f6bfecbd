/*
 * A query packet marked with the VSSM packet version.
 */
package com.velvera.ssm.protocol.nrpe;

public class NrpePlusRequestPacket extends NrpePacket {

	public NrpePlusRequestPacket() {
		setPacketVersion(PacketVersionEnum.VSSM);
		setPacketType(PacketTypeEnum.Query);
	}
}
