/*
 * Byte and word reads and writes, each addressed by source, bus type, slave and offset. A word
 * travels as a byte array, and every call may fail with ChipException.
 */
package com.velvera.ssm.tmhealth.chip;

public interface IReadingProvider {
    byte getDataByte(int aSource, byte aBusType, int aSlave, byte aOffset) throws ChipException;
    void setDataByte(int aSource, byte aBusType, int aSlave, byte aOffset, byte aData) throws ChipException;
    byte[] getDataWord(int aSource, byte aBusType, int aSlave, byte aOffset) throws ChipException;
    void setDataWord(int aSource, byte aBusType, int aSlave, byte aOffset, byte[] aData) throws ChipException;
}
