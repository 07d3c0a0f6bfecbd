/*
 * Mutable packet that serializes itself on demand. Setters store fields, updateCRCCode serializes
 * once with a zero CRC to get the checksum, and getBytes serializes again with the stored CRC. A
 * default instance is a V2 query with result code 0.
 */
package com.velvera.ssm.protocol.nrpe;

import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.zip.CRC32;

/**
 * Packet layout (big-endian): version (2), type (2), CRC32 (4), result code (2), then for V2 a
 * 1024-byte NUL-padded buffer, for VSSM a 4-byte length and that many bytes, then the 2-byte end
 * code. The CRC32 is computed over the whole packet with the CRC field set to 0.
 */
public class NrpePacket implements INrpePlusPacket {
	public static final int V2_BUFFER_SIZE = 1024;

	private PacketVersionEnum mVersion = PacketVersionEnum.V2;
	private PacketTypeEnum mType = PacketTypeEnum.Query;
	private long mCRC = 0;
	private short mResultCode = 0;
	private String mMessage = "";
	private byte[] mEndCode = new byte[2];

	@Override
	public PacketVersionEnum getPacketVersion() {
		return mVersion;
	}

	@Override
	public void setPacketVersion(PacketVersionEnum aVersion) {
		mVersion = aVersion;
	}

	@Override
	public void setPacketType(PacketTypeEnum aType) {
		mType = aType;
	}

	@Override
	public void setResultCode(short aResultCode) {
		mResultCode = aResultCode;
	}

	@Override
	public String getMessage() {
		return mMessage;
	}

	@Override
	public void setMessage(String aMessage) {
		mMessage = null == aMessage ? "" : aMessage;
	}

	@Override
	public void setEndCode(String aEndCode) {
		byte[] code = aEndCode.getBytes(StandardCharsets.ISO_8859_1);
		// Only the first two ISO-8859-1 bytes are kept. A one-character code gets a 0 second byte,
		// and "1r" fills both.
		mEndCode = new byte[] { code.length > 0 ? code[0] : 0, code.length > 1 ? code[1] : 0 };
	}

	/**
	 * Package-private form used when reading. The array is stored as given and must hold two
	 * bytes, because toBytes writes it into the last two positions.
	 */
	void setEndCode(byte[] aEndCode) {
		mEndCode = aEndCode;
	}

	void setCRCCode(long aCRC) {
		mCRC = aCRC;
	}

	@Override
	public void updateCRCCode() {
		mCRC = computeCRC(toBytes(0));
	}

	@Override
	public byte[] getBytes() {
		return toBytes(mCRC);
	}

	static long computeCRC(byte[] aPacketWithZeroCRC) {
		CRC32 crc = new CRC32();
		crc.update(aPacketWithZeroCRC);
		return crc.getValue();
	}

	private byte[] toBytes(long aCRC) {
		byte[] text = mMessage.getBytes(StandardCharsets.ISO_8859_1);
		int bufferSize = mVersion == PacketVersionEnum.VSSM ? text.length : V2_BUFFER_SIZE;
		// Size example: a V2 packet is always 10 + 1024 + 2 = 1036 bytes, and a VSSM packet with a
		// 5-byte message is 10 + 4 + 5 + 2 = 21 bytes.
		ByteBuffer bb = ByteBuffer.allocate(10 + (mVersion == PacketVersionEnum.VSSM ? 4 : 0) + bufferSize + 2);
		bb.putShort((short) mVersion.getValue());
		bb.putShort((short) mType.getValue());
		bb.putInt((int) aCRC);
		bb.putShort(mResultCode);
		if (mVersion == PacketVersionEnum.VSSM) {
			bb.putInt(text.length);
		}
		// a V2 message keeps at least one NUL at the end of its buffer
		bb.put(text, 0, Math.min(text.length, mVersion == PacketVersionEnum.VSSM ? text.length : V2_BUFFER_SIZE - 1));
		// Skips the rest of the buffer, which allocate left zeroed, so a short V2 message is
		// NUL-padded before the end code.
		bb.position(bb.capacity() - 2);
		bb.put(mEndCode);
		return bb.array();
	}
}
