/*
 * Packet types with their wire values: Query is 1, Response is 2.
 */
package com.velvera.ssm.protocol.nrpe;

public enum PacketTypeEnum {
	Query(1),
	Response(2);

	private final int mValue;

	private PacketTypeEnum(int aValue) {
		mValue = aValue;
	}

	public int getValue() {
		return mValue;
	}
}
