/*
 * A V2 response packet; its other fields keep the NrpePacket defaults.
 */
package com.velvera.ssm.protocol.nrpe;

public class NrpeResponsePacket extends NrpePacket {

	public NrpeResponsePacket() {
		setPacketVersion(PacketVersionEnum.V2);
		setPacketType(PacketTypeEnum.Response);
	}
}
