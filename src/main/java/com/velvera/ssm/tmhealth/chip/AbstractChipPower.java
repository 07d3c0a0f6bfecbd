package com.velvera.ssm.tmhealth.chip;

import com.velvera.ssm.tmhealth.HWFactory;

/**
 * Abstract chip power related methods.
 */
public abstract class AbstractChipPower extends ChipGenericHealth {
    public enum PSUI2CAccessType{
        NATURAL,
        NCT7904D,
        AST1400
    };

    /**
     * Set once in the static block below from the board ID and the model name, and never
     * reassigned in this class, so every dispatch here follows the board the process started on.
     */
    protected static PSUI2CAccessType mAccessType = null;

    static {
        String boardId = HWFactory.getBoardID();
        String modelName = HWFactory.getNativeMBModel();

        // The NCT7904D test runs first, so a board that matches both lists gets NCT7904D. X9DBL is
        // a substring match, while the AST1400 models must match exactly. modelName must be
        // non-null or class initialization fails; a null boardId only fails the equals tests.
        if(modelName.contains("X9DBL") || "070315D9".equals(boardId)) {
            mAccessType = PSUI2CAccessType.NCT7904D;
        } else if(modelName.equals("X10SLL") ||
                  modelName.equals("X10SLL-S") ||
                  modelName.equals("X11SSM") ||
                  modelName.equals("X11SSL") ||
                  "089615D9".equals(boardId) ||
                  "089A15D9".equals(boardId) ||
                  "081115D9".equals(boardId) ||
                  "080115D9".equals(boardId)){
            mAccessType = PSUI2CAccessType.AST1400;
        } else {
            mAccessType = PSUI2CAccessType.NATURAL;
        }
        logger.debug("PSUI2CAccessType : {}", mAccessType);
    }

    public static PSUI2CAccessType getAccessType() {
        return mAccessType;
    }

    /**
     * Instance reads go through the same board-specific dispatch as the static helpers.
     */
    @Override
    public byte getRawReading(int aSource, byte aBusType, int aSlave, byte aOffset) throws ChipException {
        return getRawReadingNative(aSource, aBusType, aSlave, aOffset);
    }

    /**
     * Get all the raw data for I2C device from offset 0x00 to 0xff, one byte at a time.
     *
     * @param aSource     Reading source.
     * @param aBusType    The bus type.
     * @param aSlave      Current I2C slave address.
     * @return            256 raw bytes.
     */
    private static byte[] getI2CAllRawDataNativeOneByOne(int aSource, byte aBusType, int aSlave) throws ChipException {
        // Only reached for boards other than AST1400, so the switch only separates NCT7904D from
        // the generic path. Each of the 256 offsets is a separate read, and the first
        // ChipException aborts the whole dump with nothing partial returned.
        byte[] totalValue = new byte[256];

        for (int i = 0; i < 256; ++i) {
            byte value;
            // The (byte) cast keeps the bit pattern, so offsets 128..255 travel as negative bytes,
            // e.g. 0xFF as -1.
            switch (mAccessType) {
            case NCT7904D:
                value = ChipNCT7904D.getI2CByteRawData((byte) aSlave, (byte) i);
                break;
            default:
                value = ChipGenericHealth.getRawReadingNative(aSource, aBusType, aSlave, (byte) i);
                break;
            }
          totalValue[i] = value;
        }

        return totalValue;
    }

    /**
     * Get all the raw data for I2C device from offset 0x00 to 0xff.
     *
     * @param aSource   Reading source.
     * @param aBusType  The bus type.
     * @param aSlave    Current I2C slave address.
     *
     * @return          256 raw bytes.
     */
    public static byte[] getI2CAllRawDataNative(int aSource, byte aBusType, int aSlave) throws ChipException {
        switch(mAccessType)
        {
        case AST1400:
            // On AST1400 all 256 bytes come from a single call with the fixed first argument 4.
            // aSource and aBusType are not used on this path.
            return ChipAST1400.getI2CAllRawData(4, (byte) aSlave);

        default:
            return getI2CAllRawDataNativeOneByOne(aSource, aBusType, aSlave);
        }
    }

    public static byte getRawReadingNative(int aSource, byte aBusType, int aSlave, byte aOffset) throws ChipException {
        switch(mAccessType) {
        // NCT7904D and AST1400 reads take only the slave and the offset, so aSource and aBusType
        // matter only on the generic path. The slave is narrowed to a byte, so only its low 8 bits
        // are passed on.
        case NCT7904D:
            return ChipNCT7904D.getI2CByteRawData((byte) aSlave, aOffset);
        case AST1400:
            return ChipAST1400.getI2CByteRawData(4, (byte) aSlave, aOffset);

        default:
            return ChipGenericHealth.getRawReadingNative(aSource, aBusType, aSlave, aOffset);
        }
    }

    public static byte[] getWordRawReadingNative(int aSource, byte aBusType, int aSlave, byte aOffset) throws ChipException {
        switch(mAccessType) {
        case NCT7904D:
            // Word reads are always refused on NCT7904D, so the boolean overload below returns
            // false for every call on those boards.
            throw new ChipException("Not support word read operation on NCT7904D.");
        case AST1400:
            return ChipAST1400.getI2CWordRawData(4, (byte) aSlave, aOffset);

        default:
            return ChipGenericHealth.getWordRawReading(aSource, aBusType, aSlave, aOffset);
        }
    }

    /**
     * Get the word raw reading into {@code aData}.
     *
     * @return true if the reading succeeded, false otherwise.
     */
    public static boolean getWordRawReadingNative(int aSource, byte aBusType, int aSlave, byte aOffset, byte[] aData) {
        // Right now we use boolean value to indicate the reading result is OK or NG.
        try {
            byte[] data = getWordRawReadingNative(aSource, aBusType, aSlave, aOffset);
            // aData sets how many bytes are copied. It must not be longer than the returned word,
            // or arraycopy throws IndexOutOfBoundsException, which is not caught here. A null
            // aData throws NullPointerException the same way.
            System.arraycopy(data, 0, aData, 0, aData.length);
            return true;
        } catch (ChipException e) {
            logger.warn("Get raw data failed: {}", e.getMessage());
            return false;
        }
    }

    /**
     * Wrapper for {@code getRawReadingNative()} storing the byte into {@code data[0]}.
     *
     * @return true if the reading succeeded, false otherwise.
     */
    public static boolean getRawReadingNative(int aSource, byte aBusType, int aSlave, byte aOffset, byte[] data) {

        // Right now we use boolean value to indicate the reading result is OK or NG.
        try {
            // Only data[0] is written, so data needs at least one element.
            data[0] = getRawReadingNative(aSource, aBusType, aSlave, aOffset);
            return true;
        } catch (ChipException e) {
            logger.warn("Get raw data failed: {}", e.getMessage());
            return false;
        }
    }

	/**
     * Get I2C 256 bytes at one time into {@code aData}.
     *
     * @return true if the reading succeeded, false otherwise.
     */
    public static boolean getI2CAllRawDataNative(int aSource, byte aBusType, int aSlave, byte []aData) {
        // Right now we use boolean value to indicate the reading result is OK or NG.
        try {
            byte[] data = getI2CAllRawDataNative(aSource, aBusType, aSlave);
            // Same copy rule: aData may hold up to 256 bytes, and a shorter array receives only
            // the leading offsets.
            System.arraycopy(data, 0, aData, 0, aData.length);
            return true;
        } catch (ChipException e) {
            logger.warn("Get raw data failed: {}", e.getMessage());
            return false;
        }
    }
}
