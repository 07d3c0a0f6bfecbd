/*
 * The wire values are 2 and 5; valueOf(int) is the lookup read applies to the first two bytes of a
 * packet.
 */
package com.velvera.ssm.protocol.nrpe;

/**
 * Packet versions: NRPE version 2 (fixed 1024-byte buffer) and VSSM, the agent's own version
 * whose buffer length is carried in the packet.
 */
public enum PacketVersionEnum {
	V2(2),
	VSSM(5);

	private final int mValue;

	private PacketVersionEnum(int aValue) {
		mValue = aValue;
	}

	public int getValue() {
		return mValue;
	}

	/**
	 * Null for an unknown version.
	 */
	public static PacketVersionEnum valueOf(int aValue) {
		// Linear search over the constants, so valueOf(3) returns null.
		for (PacketVersionEnum e : values()) {
			if (e.mValue == aValue) {
				return e;
			}
		}
		return null;
	}
}
