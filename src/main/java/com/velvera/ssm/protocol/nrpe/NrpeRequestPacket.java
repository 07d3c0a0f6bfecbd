package com.velvera.ssm.protocol.nrpe;

public class NrpeRequestPacket extends NrpePacket {

	public NrpeRequestPacket() {
		setPacketVersion(PacketVersionEnum.V2);
		setPacketType(PacketTypeEnum.Query);
	}
}
