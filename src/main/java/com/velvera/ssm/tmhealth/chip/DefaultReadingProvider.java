/*
 * Reads and writes chip registers by passing byte reads, word reads and byte writes unchanged to
 * AbstractReadingProvider.
 */
package com.velvera.ssm.tmhealth.chip;

/**
 * This is the implement of ReadingProvider. Default behavior is get, set register directly.
 */
public class DefaultReadingProvider extends AbstractReadingProvider {
	public byte[] getDataWord(int aSource, byte aBusType, int aSlave, byte aOffset) throws ChipException {
		return super.getDataWord(aSource, aBusType, aSlave, aOffset);
	}
	public void setDataByte(int aSource, byte aBusType, int aSlave, byte aOffset, byte aData) throws ChipException {
		super.setDataByte(aSource, aBusType, aSlave, aOffset, aData);
	}
	public void setDataWord(int aSource, byte aBusType, int aSlave, byte aOffset, byte[] aData) throws ChipException {
		// Word writes always end in ChipException, so callers must use setDataByte instead.
		throw new ChipException("Not implement.");
	}
	public byte getDataByte(int aSource, byte aBusType, int aSlave, byte aOffset) throws ChipException {
		return super.getDataByte(aSource, aBusType, aSlave, aOffset);
	}
}
