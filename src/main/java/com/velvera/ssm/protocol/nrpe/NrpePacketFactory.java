/*
 * Parses one packet from a stream and checks it, and builds the UNKNOWN answer for a packet that
 * fails. read consumes the whole packet before the type and CRC checks, then rebuilds the packet's
 * bytes to verify the CRC.
 */
package com.velvera.ssm.protocol.nrpe;

import com.velvera.ssm.plugin.ExitCodeEnum;

import java.io.DataInputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;

/**
 * Reads packets from a stream and builds the answer to a packet that cannot be read.
 */
public class NrpePacketFactory {
	/** Upper bound of a VSSM buffer, so a bad length cannot exhaust memory. */
	private static final int MAX_VSSM_BUFFER = 16 * 1024 * 1024;

	private NrpePacketFactory() {
	}

	public static INrpePlusPacket createNrpeRequestPacket(DataInputStream aIn) throws IOException, InvalidPacketException {
		return read(aIn, PacketTypeEnum.Query);
	}

	public static INrpePlusPacket createUnknownResponsePacket(String aMessage, PacketVersionEnum aVersion) {
		// The answer takes the version of the failed request: VSSM gets the variable-length form,
		// and V2 or null gets the fixed form.
		NrpePacket packet = PacketVersionEnum.VSSM == aVersion ? new NrpePlusResponsePacket() : new NrpeResponsePacket();
		packet.setResultCode((short) ExitCodeEnum.UNKNOWN.ordinal());
		packet.setMessage(aMessage);
		packet.setEndCode("1r");
		packet.updateCRCCode();
		return packet;
	}

	static INrpePlusPacket read(DataInputStream aIn, PacketTypeEnum aType) throws IOException, InvalidPacketException {
		int versionValue = aIn.readShort();
		PacketVersionEnum version = PacketVersionEnum.valueOf(versionValue);
		if (null == version) {
			throw new InvalidPacketException("Unsupported packet version: " + versionValue, PacketVersionEnum.V2);
		}
		int typeValue = aIn.readShort();
		// Masking makes the CRC unsigned, as CRC32.getValue() is, so a sent 0xFFFFFFFF reads as
		// 4294967295, not -1.
		long crc = aIn.readInt() & 0xFFFFFFFFL;
		short resultCode = aIn.readShort();
		int length = NrpePacket.V2_BUFFER_SIZE;
		if (PacketVersionEnum.VSSM == version) {
			length = aIn.readInt();
			// Checked before allocation; the exception carries VSSM, so the error answer is also a
			// VSSM packet.
			if (length < 0 || length > MAX_VSSM_BUFFER) {
				throw new InvalidPacketException("Invalid buffer length: " + length, version);
			}
		}
		byte[] buffer = new byte[length];
		aIn.readFully(buffer);
		byte[] endCode = new byte[2];
		aIn.readFully(endCode);
		// The type is checked only after the full packet is read, so the stream is left just past
		// this packet.
		if (aType.getValue() != typeValue) {
			throw new InvalidPacketException("Unexpected packet type: " + typeValue, version);
		}

		int textLength = 0;
		// V2 text ends at the first NUL or after 1024 bytes; VSSM text takes the whole buffer,
		// NULs included.
		while (textLength < buffer.length && (PacketVersionEnum.VSSM == version || buffer[textLength] != 0)) {
			textLength++;
		}
		NrpePacket packet = new NrpePacket();
		packet.setPacketVersion(version);
		packet.setPacketType(aType);
		packet.setResultCode(resultCode);
		packet.setMessage(new String(buffer, 0, textLength, StandardCharsets.ISO_8859_1));
		packet.setEndCode(endCode);
		// the CRC covers the buffer as sent, bytes after the NUL included
		byte[] received = packet.getBytes();
		// getBytes still writes CRC 0 here, since setCRCCode comes later. The copy places the full
		// received buffer at offset 10 (V2) or 14 (VSSM), which restores the V2 byte 1024 that
		// toBytes leaves out.
		System.arraycopy(buffer, 0, received, PacketVersionEnum.VSSM == version ? 14 : 10, buffer.length);
		if (NrpePacket.computeCRC(received) != crc) {
			throw new InvalidPacketException("Invalid CRC32 of the packet", version);
		}
		packet.setCRCCode(crc);
		return packet;
	}
}
