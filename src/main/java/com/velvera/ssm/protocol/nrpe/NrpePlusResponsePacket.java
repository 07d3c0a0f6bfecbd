/*
 * A VSSM response packet; its other fields keep the NrpePacket defaults.
 */
package com.velvera.ssm.protocol.nrpe;

public class NrpePlusResponsePacket extends NrpePacket {

	public NrpePlusResponsePacket() {
		setPacketVersion(PacketVersionEnum.VSSM);
		setPacketType(PacketTypeEnum.Response);
	}
}
