/*
 * A query packet marked with packet version V2, plus a reader for the reply packet.
 */
package com.velvera.ssm.protocol.nrpe;

import java.io.DataInputStream;
import java.io.IOException;

public class NrpeRequestPacket extends NrpePacket {

	public NrpeRequestPacket() {
		setPacketVersion(PacketVersionEnum.V2);
		setPacketType(PacketTypeEnum.Query);
	}

	/** Reads the agent's response packet. */
	public static INrpePlusPacket readResponse(DataInputStream aIn) throws IOException, InvalidPacketException {
		// The Response type is passed so the factory reads the incoming bytes as a response
		// packet.
		return NrpePacketFactory.read(aIn, PacketTypeEnum.Response);
	}
}
