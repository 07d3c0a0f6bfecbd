/*
 * Drives an SMBus host controller directly through its port registers to read and write bytes and
 * words on a slave device. A static initializer reads the controller's base address once and
 * derives the seven register ports from it. If that fails, every later constructor call throws.
 * Each public read or write runs one transaction in triggerTransaction: clear status, set the
 * clock divider, slave address, command offset and data registers, start it through the control
 * register, wait on the status register, then copy any read result back into the caller's array.
 */
package com.velvera.ssm.tmhealth.chip;

import com.velvera.ssm.common.ByteUtil;
import com.velvera.ssm.tmhealth.HWFactory;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Implementation of I2C reading for Centerton via SMBus.
 */
public class CentertonReadingProvider extends SouthBridgeReadingPorvider {
    private static Logger logger = LoggerFactory.getLogger(CentertonReadingProvider.class);
    /*true: exceptions happened when init, false: init successfully*/
    private static boolean INIT_ERROR = false;

    /**
     * Set once by initSMBusBaseAddress; the register fields below are this base plus fixed
     * offsets.
     */
    private static int SMBUS_BASE_ADDRESS;
    private static int HOST_CONTROL;
    private static int HOST_STATUS;
    private static int HOST_CLOCK_DIV;
    private static int TRANSMIT_SLAVE_ADDR;
    private static int HOST_COMMAND;
    private static int HOST_DATA0;
    private static int HOST_DATA1;

    static {
        try {
            initSMBusBaseAddress();
        } catch (ChipException e) {
            logger.error("Init Centerton addresses failed.", e);
            // The failure is only recorded here, so class loading still succeeds and the error
            // surfaces when the constructor runs.
            INIT_ERROR = true;
        }
    }

    public CentertonReadingProvider() {
        // If initialization failed before the register fields were assigned, every one of them is
        // still 0, so no provider is built on top of them.
        if (INIT_ERROR) {
            throw new RuntimeException("Init centerton addresses failed.");
        }
    }

    /**
     * Get the base smbus address and derive the register addresses from it.
     *
     * @throws ChipException if the base address can't be read.
     */
    private static void initSMBusBaseAddress() throws ChipException {
        HWFactory.SuperMon.INSTANCE.InitMon(4, 0, 0);

        // Read the base smbus address through the PCI config ports
        final int address = 0x8000F840;
        final int sbmaData[] = new int[2];
        // The address goes to index port 0x0CF8 and the dword is read back from data port 0x0CFC;
        // both calls must return true or no base address is taken.
        if (HWFactory.setPortDWord(0x0CF8, address) && HWFactory.getPortDWord(0x0CFC, sbmaData)) {
            // Only bits 6–15 survive the mask, so a read of 0x0000F0A1 yields 0xF080.
            SMBUS_BASE_ADDRESS = sbmaData[0] & 0xFFC0; // mask last 6 bits
        } else {
            throw new ChipException("Can't get smbus base address for Centerton.");
        }

        // With base 0xF080 these resolve to control 0xF080, status 0xF081, clock divider 0xF082,
        // slave address 0xF084, command 0xF085 and data 0xF086/0xF087; base+3 has no field.
        HOST_CONTROL = SMBUS_BASE_ADDRESS + 0x00;
        HOST_STATUS = SMBUS_BASE_ADDRESS + 0x01;
        HOST_CLOCK_DIV = SMBUS_BASE_ADDRESS + 0x02;
        TRANSMIT_SLAVE_ADDR = SMBUS_BASE_ADDRESS + 0x04;
        HOST_COMMAND = SMBUS_BASE_ADDRESS + 0x05;
        HOST_DATA0 = SMBUS_BASE_ADDRESS + 0x06;
        HOST_DATA1 = SMBUS_BASE_ADDRESS + 0x07;
    }
    
    private void waitForSMBusReady(int aAddress) throws ChipException {
        waitForSMBusReady(aAddress, 0x8);
    }
    
    /**
     * triggerTransaction calls waitForTransactionStart before this one, so the inherited
     * waitForSMBusBusy is passed 0x09 and then 0x1 for the same status port.
     */
    private void waitForTransactionDone(int aAddress) throws ChipException {
        waitForSMBusBusy(aAddress, 0x1);
    }
    
    private void waitForTransactionStart(int aAddress) throws ChipException {
        waitForSMBusBusy(aAddress, 0x09);
    }

    /**
     * Dump the smbus registers to the debug log.
     * 
     * @param aSMBA The smbus base address.
     */
    private static void dumpSMbusRegisterFromCenterton(int aSMBA) throws ChipException {
        // Indexed by register offset from the base; the empty name at index 3 is never reached,
        // because the loop skips it.
        final String[] REG_NAMES = {
                "Host Control",
                "Host Status",
                "Host Clock Divider",
                "",
                "Transmit Slave Address",
                "Host Command",
                "Host Data 0",
                "Host Data 1" };

        StringBuffer sb = new StringBuffer();
        sb.append("----------------\n");
        for(int i=0; i<REG_NAMES.length; i++) {
            byte data[] = new byte[1];
            // Registers are addressed as in the transaction code: bus type 4, with the register
            // port in the slave argument. The boolean result is ignored, so a failed read logs the
            // 0 the array starts with.
            HWFactory.getDataByte((byte) 4, aSMBA+i, (byte)0, data);
            sb.append(REG_NAMES[i] + ": " + ByteUtil.getHexStr(data[0])).append("\n");
            // Stepping i from 2 straight to 4 means offsets 0, 1, 2, 4, 5, 6 and 7 are read and
            // offset 3 is never touched.
            if(i == 2) i++;
        }
        sb.append("----------------");
        // The port reads above run whether or not debug logging is on; only this log call is
        // filtered.
        logger.debug("Dump Centerton SMBus1.0 Register:\n {}", sb.toString());
    }

    /**
     * A register read or write of a transaction that failed ends the transaction.
     */
    private static void check(boolean aDone, int aRegister) throws ChipException {
        // Turns a false from any HWFactory port access into an exception naming the port in hex,
        // e.g. "0xf086", which ends the rest of the transaction.
        if (!aDone) {
            throw new ChipException("SMBus register 0x" + Integer.toHexString(aRegister) + " access failed.");
        }
    }

    /**
     * Run one SMBus transaction of the given operation; read results are stored in {@code data}.
     *
     * @param aSource
     * @param aBusType
     * @param aSlave
     * @param aOffset
     * @param operation
     * @param data
     */
    private void triggerTransaction(
            int aSource,
            byte aBusType, int aSlave,
            byte aOffset,
            Operation operation,
            byte[] data) throws ChipException {
        // Status is cleared and the controller waited on before any register of this transaction
        // is written.
        this.clearStatus();

        // Clock Divider
        check(HWFactory.setDataByte((byte) 4, HOST_CLOCK_DIV, (byte)0, (byte) 0x54), HOST_CLOCK_DIV);

        // PSU Access Slave Addr
        final byte READ = 0x1;
        final byte WRITE = 0x0;

        // Only BYTE_READ sets the low bit; WORD_READ, BYTE_WRITE and WORD_WRITE all send 0.
        final byte rwBit = operation.equals(Operation.BYTE_READ) ? READ : WRITE;
        // The 7-bit address is shifted into bits 1–7 with the direction in bit 0: slave 0x58
        // becomes 0xB1 for BYTE_READ and 0xB0 otherwise.
        byte slave = (byte) ((aSlave << 1) | rwBit);
        check(HWFactory.setDataByte((byte) 4, TRANSMIT_SLAVE_ADDR, (byte)0, slave), TRANSMIT_SLAVE_ADDR);

        // Offset
        check(HWFactory.setDataByte((byte) 4, HOST_COMMAND, (byte)0, aOffset), HOST_COMMAND);

        // Data
        if(operation == Operation.WORD_READ || operation == Operation.WORD_WRITE) {
            // Word operations need data to hold at least two bytes; for reads, the caller's
            // initial contents are what gets written here.
            check(HWFactory.setDataByte((byte) 4, HOST_DATA0, (byte)0, data[0]), HOST_DATA0);
            check(HWFactory.setDataByte((byte) 4, HOST_DATA1, (byte)0, data[1]), HOST_DATA1);
        } else {
            // Byte operations load only DATA0, so data needs at least one element.
            check(HWFactory.setDataByte((byte) 4, HOST_DATA0, (byte)0, data[0]), HOST_DATA0);
        }

        // Start Request
        byte command = (byte) (operation == Operation.WORD_READ || operation == Operation.WORD_WRITE ? 0x03 : 0x02);
        // Yields 0x1B for word operations and 0x1A for byte operations.
        byte enable = (byte) (0x18 + command);
        check(HWFactory.setDataByte((byte) 4, HOST_CONTROL, (byte)0, enable), HOST_CONTROL);

        // Wait until the result is ready
        waitForTransactionStart(HOST_STATUS);
        // The start wait comes first, and the result registers are read only after this wait
        // returns; either wait may throw ChipException and end the transaction.
        waitForTransactionDone(HOST_STATUS);

        // Get data according to the operation type.
        if (operation == Operation.WORD_READ) {
        	byte[] data1 = new byte[1];
            check(HWFactory.getDataByte((byte) 4, HOST_DATA0, (byte)0, data1), HOST_DATA0);
            // Results are written into the caller's array in place: DATA0 to data[0], DATA1 to
            // data[1].
            data[0] = data1[0];

            check(HWFactory.getDataByte((byte) 4, HOST_DATA1, (byte)0, data1), HOST_DATA1);
            if (data1.length >= 1)
            	data[1] = data1[0];
        } else if (operation == Operation.BYTE_READ) {
        	byte[] data1 = new byte[1];
            check(HWFactory.getDataByte((byte) 4, HOST_DATA0, (byte)0, data1), HOST_DATA0);
            data[0] = data1[0];
        }
    }

    @Override
    public byte getDataByte(int aSource, byte aBusType, int aSlave, byte aOffset) throws ChipException {
        byte[] data = new byte[1];
        // Each call runs a complete transaction, including the status clear and its two register
        // dumps, and returns what DATA0 held afterward.
        this.triggerTransaction(aSource, aBusType, aSlave, aOffset, Operation.BYTE_READ, data);
        return data[0];
    }

    @Override
    public byte[] getDataWord(int aSource, byte aBusType, int aSlave, byte aOffset) throws ChipException {
        byte[] data = new byte[2];
        // Returns a new two-byte array ordered DATA0, DATA1.
        this.triggerTransaction(aSource, aBusType, aSlave, aOffset, Operation.WORD_READ, data);
        return data;
    }

    /**
     * Clear all the transaction status and wait for the SMBUS back to READY.
     *
     * @throws ChipException
     */
    private void clearStatus() throws ChipException {
        // Dumps before and after the two reset writes, so the debug log shows the registers on
        // both sides of them.
        dumpSMbusRegisterFromCenterton(SMBUS_BASE_ADDRESS);

        check(HWFactory.setDataByte((byte) 4, HOST_CONTROL, (byte)0, (byte) 0x80), HOST_CONTROL);

        // Control gets 0x80, then status gets 0x07, and only then does the ready wait run.
        check(HWFactory.setDataByte((byte) 4, HOST_STATUS, (byte)0, (byte) 0x07), HOST_STATUS);

        dumpSMbusRegisterFromCenterton(SMBUS_BASE_ADDRESS);

        waitForSMBusReady(HOST_STATUS);
    }

    @Override
    public void setDataByte(int aSource, byte aBusType, int aSlave, byte aOffset, byte aData) throws ChipException {
        byte[] data = new byte[1];
        data[0] = aData;
        // Wrapped in a one-byte array because triggerTransaction loads DATA0 from data[0].
        this.triggerTransaction(aSource, aBusType, aSlave, aOffset, Operation.BYTE_WRITE, data);
    }

    @Override
    public void setDataWord(int aSource, byte aBusType, int aSlave, byte aOffset, byte[] aData) throws ChipException {
        byte[] data = new byte[2];
        // Only the first two bytes are sent; a shorter aData makes arraycopy throw
        // IndexOutOfBoundsException before any register is written.
        System.arraycopy(aData, 0, data, 0, 2);
        this.triggerTransaction(aSource, aBusType, aSlave, aOffset, Operation.WORD_WRITE, data);
    }
}
