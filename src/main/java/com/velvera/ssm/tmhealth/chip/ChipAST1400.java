/*
 * Reads hardware monitor values and I2C devices by reaching the AST1400's AHB address space
 * through the indexed Super I/O pair EFIR/EFDR. Each AHB access loads a 32-bit address into
 * indices 0xF0 to 0xF3, sets a width in the low bits of 0xF8, and moves data through 0xF9 to 0xFC
 * with index 0xFE written or read around it. That only works after openSuperIO and selectiLPC2AHB,
 * which the public entry points call first and undo with closeSuperIO in a finally block. I2C
 * reads take one of two paths: per-channel controller registers driven with START/TX/RX/STOP
 * commands and interrupt-status polling, or a packet engine at I2C_CONTROLLER_BASEADDR that is
 * fired and polled until its trigger byte clears. The instance methods turn DWORD or WORD reads at
 * item addresses into voltage, temperature, fan and switch values, and the current and power
 * methods always throw.
 */
package com.velvera.ssm.tmhealth.chip;

import com.velvera.ssm.common.ByteUtil;
import com.velvera.ssm.common.StringUtil;
import com.velvera.ssm.common.ThreadUtil;
import com.velvera.ssm.tmhealth.HWFactory;
import com.velvera.ssm.tmhealth.ipmi.HealthInfoConfigHelper;
import com.velvera.ssm.tmhealth.model.IMonitorItemObject;
import com.velvera.ssm.tmhealth.monitoritem.SwitchFunc;
import com.velvera.ssm.tmhealth.monitoritem.VoltageEnum;

/**
 * Health monitoring through the AST1400 iLPC2AHB bridge.
 */
public class ChipAST1400 extends ChipGenericHealth {
	/**
	 * Index/data port pair: every access here writes an index byte to EFIR, then reads or writes
	 * that index's value at EFDR.
	 */
	protected static int EFIR = 0x2E;
	protected static int EFDR = 0x2F;
	
	/**
	 * These width codes go into the low two bits of index 0xF8. They also decide how many data
	 * bytes getRawDataInternal collects: 1 for BYTE, 2 for WORD, 4 for DWORD.
	 */
	protected static byte BYTE_MODE  = 0x0;
	protected static byte WORD_MODE  = 0x1;
	protected static byte DWORD_MODE = 0x2;
	
	protected static final boolean FIXED_RATIO = false;
	protected static final boolean ALIGNMENT = true;
	
	private static int[] I2C_LOG2TABLE;
	/**
	 * Per-channel controller registers sit at I2C_BASE plus the register offset plus
	 * getI2CDeviceBaseRegister(channel). For example, channel 4's command register is 0x1E78A000 +
	 * 0x14 + 0x100.
	 */
	private static final int I2C_BASE = 0x1E78A000;
	private static final int SCU_BASE = 0x1E6E2000;
	private static final byte DEVICE_OFFSET = (byte) 0x40;
	
	/************************************************************************************
	 I2C Controller Register Summary
	*************************************************************************************/
	private static final int ASPEED_I2C_FUNCTION_CONTROL_REGISTER = I2C_BASE;
	private static final int ASPEED_I2C_AC_TIMING_REGISTER_1      = I2C_BASE + 0x04;
	private static final int ASPEED_I2C_AC_TIMING_REGISTER_2      = I2C_BASE + 0x08;
	
	private static final int ASPEED_I2C_INTERRUPT_CONTROL_REGISTER = I2C_BASE + 0x0C;
	private static final int ASPEED_I2C_INTERRUPT_STATUS_REGISTER  = I2C_BASE + 0x10;
	private static final int ASPEED_I2C_COMMAND_REGISTER           = I2C_BASE + 0x14;
	private static final int ASPEED_I2C_DEVICE_ADDRESS_REGISTER    = I2C_BASE + 0x18;
	
	private static final int ASPEED_I2C_BUFFER_CONTROL_REGISTER = I2C_BASE + 0x1C;
	private static final int ASPEED_I2C_BYTE_BUFFER_REGISTER    = I2C_BASE + 0x20;

	private static final int ASPEED_I2C_DMA_CONTROL_REGISTER = I2C_BASE + 0x24;
	private static final int ASPEED_I2C_DMA_STATUS_REGISTER  = I2C_BASE + 0x28;
	
	private static final int SCU_MULTIFUNCTION_PIN_CTL5_REG  = I2C_BASE + 0x90;
	/**
	 * The command bits are ORed together. MASTER_START_COMMAND | MASTER_TX_COMMAND = 0x3 sends a
	 * start and the byte-buffer contents in one command.
	 */
	private static final int MASTER_START_COMMAND = 0x1;
	private static final int MASTER_STOP_COMMAND = 0x20;
	private static final int MASTER_TX_COMMAND = 0x2;
	private static final int MASTER_RX_COMMAND = 0x8;
	private static final int RX_COMMAND_LIST = 0x10;
	
	private static byte[] I2C_CLOCK_CRS;
	/**
	 * Loaded from configuration. It is written to the packet engine's clock registers before block
	 * and byte reads, and it is passed to initI2C.
	 */
	final private static int DEFAULT_CLOCK;
	/**
	 * Packet engine base. Clock registers sit at the offsets in I2C_CLOCK_CRS, control at
	 * +0x54/+0x74, offset or length at +0x58/+0x78, and the two trigger bytes at +0x5C/+0x7C.
	 */
	private static final int I2C_CONTROLLER_BASEADDR = 0x1E721700;
	private static final int I2C_READDATA_REGISTER = 0x1E722000;
	/**
	 * Block results are spaced one byte per 4-byte slot, so byte i is read from this base + 4*i.
	 */
	private static final int I2C_BLOCK_READDATA_REGISTER = 0x1E723000;

	/************************************************************************************
	 Enable the iLPC2AHB
	*************************************************************************************/
	static {
		// enableiLPC2AHB opens and closes Super I/O itself, so the channel-4 reset needs its own
		// open/select/close around it. A ChipException skips the remaining steps and is only
		// logged, so the class still loads.
		try {
			// The argument is 0x4, the same value passed as the width argument in every
			// setRawReadingNative call in this class.
			HWFactory.initializeMonitorItemReadWrite((byte) 0x4);
			
			ChipAST1400.enableiLPC2AHB();
			
			ChipAST1400.openSuperIO();
            ChipAST1400.selectiLPC2AHB();
            
            // Resets 7-bit slave 0x3C (8-bit 0x78) on channel 4, whose registers are offset by 4 *
            // 0x40 = 0x100.
            ChipAST1400.resetI2C(4, (byte) 0x3C);
            
            ChipAST1400.closeSuperIO();
		} catch (ChipException e) {
			logger.error("Can't enable iLPC2AHB.", e);
		}
		I2C_LOG2TABLE = new int[] { 1, 2, 4, 8, 16, 32, 64, 128, 256, 512, 1024, 2048
				, 4096, 8192, 16384, 32768, 65536, 131072, 262144, 524288, 1048576 };
		// Indexed by channel - 1: channel 1 uses clock register offset 0x30, channel 4 uses 0x3C,
		// channel 9 uses 0x50.
		I2C_CLOCK_CRS = new byte[] {
				0x30, 0x34, 0x38, 0x3C, 0x40, 0x44, 0x48, 0x4C, 0x50
		};
		DEFAULT_CLOCK = HealthInfoConfigHelper.getAST1400I2CClock();
	}

	/**
	 * Read-modify-write of index 0x30: only bit 0 is forced on, so the other bits read from EFDR
	 * are written back unchanged.
	 */
	public static void enableiLPC2AHB() throws ChipException {
		openSuperIO();
		
		/* 0x2E:0x30 bit0=1, enable iLPC2AHB bridge */
		selectiLPC2AHB();
		setRawReadingNative((byte) 0x4, EFIR, (byte) 0, (byte) 0x30);
		byte raw = getRawReadingNative(0, (byte) 0x4, EFDR, (byte) 0);// LPC2AHB register
		setRawReadingNative((byte) 0x4, EFDR, (byte) 0, (byte) (raw | 1));

		closeSuperIO();
	}
	
	/**
	 * Writes 0xA5 to EFIR twice. closeSuperIO writes 0xAA once. Every AHB helper below runs
	 * between this pair.
	 */
	public static void openSuperIO() throws ChipException {
		setRawReadingNative((byte) 0x4, EFIR, (byte) 0, (byte) 0xA5);
		setRawReadingNative((byte) 0x4, EFIR, (byte) 0, (byte) 0xA5);
	}
	
	public static void closeSuperIO() throws ChipException {
		setRawReadingNative((byte) 0x4, EFIR, (byte) 0, (byte) 0xAA);
	}
	
	/**
	 * Writes 7 to EFIR and reads EFIR back as a check. On a mismatch it throws before 0x0D reaches
	 * EFDR, so callers stop before any AHB access.
	 */
	public static void selectiLPC2AHB() throws ChipException {
		setRawReadingNative((byte) 0x4, EFIR, (byte) 0, (byte) 0x7); //Point to Logical Device 7
		if (getRawReadingNative(0, (byte) 0x4, EFIR, (byte) 0) != 0x7) {
			throw new ChipException("Point to Logical Device 7 failed.");
		}
		
		setRawReadingNative((byte) 0x4, EFDR, (byte) 0, (byte) 0xD);
	}

	/**
	 * Each value is one interrupt-status bit. waitI2CAck compares the whole status register
	 * against one of them for exact equality.
	 */
	public enum I2CInterrptStatus {
		NON(0x0),
		TransmitACK(0x1),
		DevNAK(0x2),
		RecieveDONE(0x4),
		ArbitrationLos(0x08),
		STOP(0x10),
		AbnormalSTOP(0x20),
		SCLLowTimeout(0x40);
		
		private int mValue;
		private I2CInterrptStatus(int aValue) {
			mValue = aValue;
		}
		
		public int getValue() {
			return mValue;
		}
		
		/**
		 * Returns NON for 0 and for any value that matches no single constant, including
		 * combinations such as 0x3 (ack and NAK together).
		 */
		public static I2CInterrptStatus valueOf(int aValue) {
			for(I2CInterrptStatus status : I2CInterrptStatus.values()) {
				if (status.getValue() == aValue)
					return status;
			}
			
			return NON;
		}
	}
	
	/**
	 * Polls the channel's interrupt status every 50 ms while it reads zero, then requires the
	 * exact expected bit. Each call therefore takes at least 50 ms, because the sleep also follows
	 * the read that ends the loop.
	 */
	private static void waitI2CAck(int aChannel, I2CInterrptStatus aExpectStatus) throws ChipException {
		int maxAttempt = 30;
		int count = 0;
		int offset = getI2CDeviceBaseRegister(aChannel);
		int status = 0;
		do {
			status = getRawDataInternal(ASPEED_I2C_INTERRUPT_STATUS_REGISTER + offset
					, DWORD_MODE);
			++count;
 
			// The limit is checked right after the increment, so the 30th read throws. That caps
			// the wait at about 29 sleeps of 50 ms.
			if (count == maxAttempt)
				throw new ChipException("Can't get ACK back. Last Status=" + status);
			ThreadUtil.sleep(50);
		} while (status == 0);

		// An exact match is required. A status of 0x3 while expecting TransmitACK (0x1) throws
		// even though the ack bit is set.
		if (status != aExpectStatus.getValue())
			throw new ChipException("Can't get expect ack. Expect=" + aExpectStatus.getValue()
					+ ", real=" + status);
		
		logger.trace("Wait i2c ack {}", aExpectStatus);
	}

	/**
	 * Reinitializes the channel and sends the slave's write address as a lone START+TX. Any
	 * failure is only logged. A STOP is always attempted afterward with aIgnore true, so stop
	 * failures log at debug level. Callers must already have opened Super I/O and selected the
	 * bridge.
	 */
	public static void resetI2C(int aChannel, byte a7bitSlave) throws ChipException {
		// Converts the 7-bit slave address to the 8-bit write address, e.g. 0x3C * 2 = 0x78.
		// Values at or above 0x40 wrap when cast to byte.
		byte devaddr = (byte) (a7bitSlave * 2);
		try {
			initI2C(aChannel, devaddr, DEFAULT_CLOCK);
			int offset = getI2CDeviceBaseRegister(aChannel);

			//Send the Address with the W
			setRawDataInternal(ASPEED_I2C_BYTE_BUFFER_REGISTER + offset, devaddr & 0xFF);
			setRawDataInternal(ASPEED_I2C_COMMAND_REGISTER + offset, MASTER_START_COMMAND | MASTER_TX_COMMAND);
			waitI2CAck(aChannel, I2CInterrptStatus.TransmitACK);
		} catch (ChipException e) {
			//Ignore all of exceptions.
			logger.debug("Reset i2c failed: {}", e.getMessage());
		} finally {
			// Runs on success and on failure, so the bus is always left stopped with interrupts
			// cleared.
			stopI2CCommand(aChannel, true);
		}
	}
	
	/**
	 * Drives the per-channel registers directly: START with the write address, then the register
	 * offset, a repeated START with the read address, one received byte, then STOP. Returns bits
	 * 15-8 of the byte buffer, e.g. 0x00004A00 gives 0x4A. On failure a stop is sent before the
	 * exception propagates, and Super I/O is closed on every path.
	 */
	public static byte getI2CByteRawData2(int aChannel, byte a7bitSlave, byte aOffset) throws ChipException {
		int value = 0;
		try {
			openSuperIO();
            selectiLPC2AHB();
            
            // 8-bit write address, e.g. 0x50 becomes 0xA0. Bit 0 is set later to turn it into the
            // read address.
            byte devaddr = (byte) (a7bitSlave * 2);
			initI2C(aChannel, devaddr, DEFAULT_CLOCK);
			int offset = getI2CDeviceBaseRegister(aChannel);
			
			if (logger.isDebugEnabled())
				logger.debug("I2C Base Register: {}, slave={}", Integer.toHexString(offset)
					, Integer.toHexString(devaddr));
			
			//Send the Address with the W
			setRawDataInternal(ASPEED_I2C_BYTE_BUFFER_REGISTER + offset, devaddr & 0xFF);
			setRawDataInternal(ASPEED_I2C_COMMAND_REGISTER + offset, MASTER_START_COMMAND | MASTER_TX_COMMAND);
			waitI2CAck(aChannel, I2CInterrptStatus.TransmitACK);

			//Clear the interrupt
			clearInterrupt(aChannel);
			
			//Set the offset
			try {
				// clearInterrupt must run before each new command. Otherwise waitI2CAck would see
				// the TransmitACK bit left from the previous step and return at once.
				setRawDataInternal(ASPEED_I2C_BYTE_BUFFER_REGISTER + offset, aOffset);
				setRawDataInternal(ASPEED_I2C_COMMAND_REGISTER + offset, MASTER_TX_COMMAND);
				waitI2CAck(aChannel, I2CInterrptStatus.TransmitACK);
			} catch (ChipException e) {
				logger.debug("Send offset failed: {}", e.getMessage());
				throw e;
			}

			//Clear the interrupt
			clearInterrupt(aChannel);

			//Send the Address with the R again (repeated start), then receive the byte
			setRawDataInternal(ASPEED_I2C_BYTE_BUFFER_REGISTER + offset, (devaddr | 1) & 0xFF);
			// Bit 0 was set on the address just written, e.g. 0x78 becomes 0x79. Because no STOP
			// was sent after the offset, this START is a repeated start that keeps the offset for
			// the read.
			setRawDataInternal(ASPEED_I2C_COMMAND_REGISTER + offset, MASTER_START_COMMAND | MASTER_TX_COMMAND);
			waitI2CAck(aChannel, I2CInterrptStatus.TransmitACK);
			clearInterrupt(aChannel);
			// Interrupts were cleared first, so the wait below sees only the receive-done bit for
			// this one byte.
			setRawDataInternal(ASPEED_I2C_COMMAND_REGISTER + offset, MASTER_RX_COMMAND);
			waitI2CAck(aChannel, I2CInterrptStatus.RecieveDONE);
			
			//Send the stop and read the byte buffer
			stopI2CCommand(aChannel, false);
			value = getRawData(ASPEED_I2C_BYTE_BUFFER_REGISTER + offset
					, DWORD_MODE);
			
			if (logger.isDebugEnabled()) {
				logger.debug("Get value {} from i2c channel {} slave {} offset {}"
					, Integer.toHexString(value), aChannel, Integer.toHexString(a7bitSlave)
					, Integer.toHexString(aOffset));
			}
		} catch(ChipException e) {
			// On failure the stop is sent with aIgnore false, so a failed stop is logged at error
			// level before the original exception propagates.
			stopI2CCommand(aChannel, false);
			throw e;
		} finally {
			closeSuperIO();
		}
		
		return (byte) ((value & 0xFF00) >> 8);
	}
	
	/**
	 * Clears status, writes 0xBF to interrupt control, issues STOP, waits for the STOP bit, then
	 * writes 0xAF. Any exception in that sequence is swallowed and logged at error or debug level
	 * depending on aIgnore. The finally block clears status again.
	 */
	private static void stopI2CCommand(int aChannel, boolean aIgnore) throws ChipException {
		int offset = getI2CDeviceBaseRegister(aChannel);
		
		try {
			clearInterrupt(aChannel);
			setRawDataInternal(ASPEED_I2C_INTERRUPT_CONTROL_REGISTER + offset
					, 0xBF);
			setRawDataInternal(ASPEED_I2C_COMMAND_REGISTER + offset
					, MASTER_STOP_COMMAND);
			waitI2CAck(aChannel, I2CInterrptStatus.STOP);
			
			setRawDataInternal(ASPEED_I2C_INTERRUPT_CONTROL_REGISTER + offset
					, 0xAF);
		} catch (Exception e) {
			if (!aIgnore)
				logger.error("Stop i2c command failed: {}", e.getMessage());
			else
				logger.debug("Stop i2c command failed: {}", e.getMessage());
		} finally {
			//Clear the interrupt
			clearInterrupt(aChannel);
		}
	}

	/*
	 * Clear all of the interrupt status bits
	 */
	private static void clearInterrupt(int aChannel) throws ChipException {
		// -1 is 0xFFFFFFFF, so all 32 status bits are written as ones.
		setRawDataInternal(ASPEED_I2C_INTERRUPT_STATUS_REGISTER
				+ getI2CDeviceBaseRegister(aChannel), -1);
	}

	/*
	 * I2C Master Mode Registers Initiation
	 */
	public static void initI2C(int aChannel, int aSlave, int aClock) throws ChipException {
		// Order: function control off then on, clock timing, interrupts disabled, status cleared,
		// command cleared, buffer control set to 0x00FF0000, byte buffer zeroed. Commands are only
		// sent after this sequence finishes.
		int offset = getI2CDeviceBaseRegister(aChannel);
		
		// The write of 0 followed by 1 toggles the function control register before any other
		// setup.
		setRawDataInternal(ASPEED_I2C_FUNCTION_CONTROL_REGISTER + offset, 0x000);
		setRawDataInternal(ASPEED_I2C_FUNCTION_CONTROL_REGISTER + offset, 0x001);
		
		// Setup clock freq
		setI2CClock(aClock, aChannel);
		
		//Disable the master interrupt
		setRawDataInternal(ASPEED_I2C_INTERRUPT_CONTROL_REGISTER + offset, 0x00);
		
		//Clear the interrupt
		clearInterrupt(aChannel);
		
		//Command register
		setRawDataInternal(ASPEED_I2C_COMMAND_REGISTER + offset, 0x00);
		
		//Buffer register
		setRawDataInternal(ASPEED_I2C_BUFFER_CONTROL_REGISTER + offset, 0x00FF0000);
		
		//Byte Buffer register
		setRawDataInternal(ASPEED_I2C_BYTE_BUFFER_REGISTER + offset, 0x00);
	}

	/**
	 * Channels map to register blocks 0x40 apart, except that 8 and 9 are moved to blocks 12 and
	 * 13. So channel 4 gives 0x100, channel 8 gives 0x300, and channel 9 gives 0x340.
	 */
	private static int getI2CDeviceBaseRegister(int aChannel) {
		if (aChannel == 8)
			aChannel = 12;
		
		if (aChannel == 9)
			aChannel = 13;
		
		return (aChannel) * DEVICE_OFFSET;
	}

	/**
	 * Computes AC timing from fixed starting values of 10. Trace: ac1 = ac2 = 501, which the loop
	 * halves six times to 7 each. Neither value is below 2 and they are equal, so ac1 becomes 8.
	 * That gives fact 6, ckh 7, ckl 6, and the register value 0x77776306.
	 */
	public static void setI2CClock(int aClock, int aChannel) throws ChipException{
		checkI2CChannel(aChannel);
		
		int ac1 = 10;
		int ac2 = 10;
		
		ac1 = ac1 * 50 + 1;
		ac2 = ac2 * 50 + 1;
		
		int divcnt = 0;    				/* cnt increment by LOG2T */
		// Each halving adds one to divcnt, which becomes the log2 divider in the low bits. Both
		// values shrink together until each is at most 8.
		while (ac1 > 8 || ac2 > 8) {
			ac1 >>= 1;
			ac2 >>= 1;
			divcnt++;
		}

		if (ac1 < 2) ac1 = 2;
		if (ac2 < 2) ac2 = 2;
		// Only one of the two counts is adjusted. A larger ac1 collapses ac2 to 1; otherwise ac1
		// is bumped by one.
		if (ac1 > ac2)
			ac2 = 1;					/* th=0 means tl_0+1 */
		else
			ac1 += 1;					/* th=0 means tl_0+1 */
		int fact = divcnt;				/* log2divcnt */
		int ckh = ac1 - 1;				/* th = 0 means t_l0+1 */
		int ckl = ac2 - 1;

		/* master mode AC timing configure */
		int clock = 0x77700300 | (ckh << 16) | (ckl << 12) | fact;
		// The clock value above ORs ckh into bits 19-16, ckl into bits 15-12 and fact into the low
		// bits over the fixed pattern 0x77700300.
		logger.debug("clock={}", Integer.toHexString(clock));
		int offset = getI2CDeviceBaseRegister(aChannel);
		setRawDataInternal(ASPEED_I2C_AC_TIMING_REGISTER_1 + offset, clock);
		
		// Timing register 2 is always cleared after register 1 is set.
		setRawDataInternal(ASPEED_I2C_AC_TIMING_REGISTER_2 + offset, 0x00);
	}

	/**
	 * Loads the address most-significant byte first. For example, 0x1E78A114 puts 0x1E at 0xF0,
	 * 0x78 at 0xF1, 0xA1 at 0xF2 and 0x14 at 0xF3.
	 */
	public static void setDataAddress(int aDataAddress) throws ChipException {
		setRawReadingNative((byte) 0x4, EFIR, (byte) 0, (byte) 0xF0);
		setRawReadingNative((byte) 0x4, EFDR, (byte) 0, (byte) (aDataAddress >> 24));
		setRawReadingNative((byte) 0x4, EFIR, (byte) 0, (byte) 0xF1);
		setRawReadingNative((byte) 0x4, EFDR, (byte) 0, (byte) ((aDataAddress & 0x00FF0000) >> 16));
		setRawReadingNative((byte) 0x4, EFIR, (byte) 0, (byte) 0xF2);
		setRawReadingNative((byte) 0x4, EFDR, (byte) 0,
				(byte) ((aDataAddress & 0x0000FF00) >> 8));
		setRawReadingNative((byte) 0x4, EFIR, (byte) 0, (byte) 0xF3);
		setRawReadingNative((byte) 0x4, EFDR, (byte) 0, (byte) (aDataAddress & 0x000000FF));
	}
	
	/**
	 * Uses the standard PCI configuration mechanism: a dword address written to port 0xCF8, then
	 * the dword read from 0xCFC. It throws if either port call reports failure.
	 */
	public static int getMMIOBaseAddress() throws ChipException {
		// 1. Read PCI config register at offset 0x14 for Device 0, function 0 from Bus 4.
		int[] mmiobase = new int[]{0};
		if (HWFactory.setPortDWord(0xCF8, 0x80040014)
				&& HWFactory.getPortDWord(0xCFC, mmiobase)) {
			// Keeps only the upper 16 bits. For example, 0xFEB0000C becomes 0xFEB00000.
			mmiobase[0] &= 0xFFFF0000;
			return mmiobase[0];
		}

		throw new ChipException("Fail to get chassis intrusion status.");
	}
	
	/**
	 * For other switches, the low two address bits are cleared before the dword read and the mask is shifted
	 * by (address % 4) * 8. Example: an address ending in 2 shifts mask 0x01 to 0x10000. A clear
	 * bit gives 2 and a set bit gives 0. Chassis intrusion is the reverse, with TCO status bit 0
	 * set giving 2.
	 */
	public int getSwitchReading(IMonitorItemObject aObj) throws ChipException {
		// A non-intrusion switch is read through the AHB bridge. Chassis intrusion is read from
		// the PCI-located status address instead.
		if (aObj.getSwitchFunc() != SwitchFunc.CHASSIS_INTRU) {
			// Checking the switch register bit on the aligned address
			int reading = getRawData(aObj.getDataAddress() & (~0x3), DWORD_MODE);
			logger.debug("Get PS Status reading = {}", Integer.toHexString(reading));
			
			int mask = aObj.getParaIndex1().getBitMask();
			// The byte position within the aligned dword picks the shift. An address ending in 1
			// moves bitmask 0x04 up by 8, to 0x400.
			int aligment_shift = (aObj.getDataAddress() % 4) * 8;
			mask = mask << aligment_shift;
			
			return (reading & mask) == 0 ? 2 : 0;
		} else {
			// 1. Read PCI register at offset 0x40 for Device 31, function 0 from Bus 0.
			int[] pmbase = new int[]{0};
			// If either configuration port call fails, control falls out of this branch to the
			// throw at the end of the method.
			if (HWFactory.setPortDWord(0xCF8, 0x8000F840)
					&& HWFactory.getPortDWord(0xCFC, pmbase)) {
				// Clears bit 0 before adding the offset. For example, 0x00000401 gives 0x400, so
				// the status byte is read at 0x466.
				pmbase[0] = pmbase[0] & 0xFFFFFFFE;
				int tcoStatusAddr = pmbase[0] + 0x66;
				return ((getRawReadingNative(0, (byte) 0x4, tcoStatusAddr, (byte) 0) & 0x01) == 0) ? 0
						: 2;
			}
		}

		throw new ChipException("Fail to get chassis intrusion status.");
	}
	
	/**
	 * Locates the same status address as the intrusion branch of getSwitchReading and writes 1 to
	 * it. It throws if the PCI configuration read fails.
	 */
	public void resetSwitch(IMonitorItemObject aObj) throws ChipException {
		// 1. Read PCI register at offset 0x40 for Device 31, function 0 from Bus 0.
		int[] pmbase = new int[]{0};
		if (HWFactory.setPortDWord(0xCF8, 0x8000F840)
				&& HWFactory.getPortDWord(0xCFC, pmbase)) {
			//2. Clear bit0 to switch to I/O space
			pmbase[0] = pmbase[0] & 0xFFFFFFFE;
			
			//3. TCO_Status register at offset 0x066 (TCO1_STATUS)
			int tcoStatusAddr = pmbase[0] + 0x66;
			//4. Set bit0 of TCO_Status register to 1 to clear the "Chassis Intrusion" status
			setRawReadingNative((byte) 0x4, tcoStatusAddr, (byte) 0, (byte) 1);
		}
		else throw new ChipException("Fail to clear chassis intrusion status.");
	}
	
	/**
	 * I2C operation
	 * @param aChannel
	 * @throws ChipException 
	 */
	private static void checkI2CChannel(int aChannel) throws ChipException {
		// Only channels above 9 are rejected here, e.g. 10 throws with both numbers in the
		// message.
		if (aChannel > 9) {
			String msg = StringUtil.apendStrings("Out of the max channel number: ", 9,
					". Yours is ", aChannel, ".");
			throw new ChipException(msg);
		}
	}
	
	/**
	 * Writes 1 to the chosen trigger byte, then polls that same byte every 10 ms until it reads 0.
	 * aSlave is used only in the failure message.
	 */
	private static void fireAndPollingI2CCommand(byte aOffset, byte aSlave) throws ChipException {
		// Only the two trigger offsets used by the single-byte and block reads are accepted.
		if (aOffset != (byte) 0x5C
				&& aOffset != (byte) 0x7C) {
			throw new ChipException("Don't support the i2c fire command for the offset: "
					+ ByteUtil.getHexStr(aOffset));		
		}

		//Fire it!!
		setRawDataInternal(I2C_CONTROLLER_BASEADDR + (aOffset & 0x0ff)
				, 0x1);
		
		logger.debug("Start to wait command response.");
		//Polling to wait the command response = 0
		boolean isSuccess = false;
		int i = 0;
		int threshold = 100;
		for (; i < 1000; ++i) {
			int status = getRawDataInternal(I2C_CONTROLLER_BASEADDR + (aOffset & 0x0ff)
					, BYTE_MODE);
			if (status == 0) {
				isSuccess = true;
				break;
			}
			ThreadUtil.sleep(10);
		}

		// Success needs the zero to appear within the first 100 polls, about one second. Any other
		// outcome is reported as a NACK of aSlave.
		if (isSuccess && i < threshold)
			logger.debug("I2C transaction is done. Retry {} times.", i);
		else
			throw new ChipException(ByteUtil.getHexStr(aSlave)
					+ " is NACK.");
	}
	
	/**
	 * Single-register read through the packet engine: select the channel, set its clock, write
	 * control and offset, fire at 0x5C, then read one byte. The caller must already have opened
	 * and selected the bridge.
	 */
	private static byte getI2CRawData(int aChannel, byte a8bitSlave, byte aOffset
			, int aByteCycle) throws ChipException {
			// Only 1 (byte) or 2 (word) is accepted. Word mode changes both the control value and
			// where the offset is placed.
			if (aByteCycle <= 0 || aByteCycle > 2)
				throw new ChipException("Only support a byte or a word for i2c read/write.");

			// aChannel must be 1 to 9 here. Channel select writes 2^(channel-1), e.g. 8 for
			// channel 4, and the clock table is indexed at channel-1.
			if (logger.isDebugEnabled()) {
				logger.debug("Start to get i2c data for channel={}, slave={}, offset={}, cycle={}"
					, aChannel, ByteUtil.getHexStr(a8bitSlave), ByteUtil.getHexStr(aOffset)
					, aByteCycle);
			}
			
			// 1. Select the I2C channel
			setRawDataInternal(I2C_CONTROLLER_BASEADDR, (int) Math.pow(2, aChannel - 1));
		
			// 2. Set I2C clock		
			setRawDataInternal(I2C_CONTROLLER_BASEADDR
					+ (I2C_CLOCK_CRS[aChannel - 1] & 0x0ff), DEFAULT_CLOCK);
			
		//  3. control value =	Enable Pkt mode [31:31]+ Byte Count [28:24]+device slave_addr[7:1]+Read Mode[0:0]
			/*
				Enable Pkt mode [31:31]: 1: Enable pkt mode  0: Disable pkt mode
				Byte Count [28:24]: Byte number of data  (1 byte)
				Device slave_addr[7:1]: A7 address
				Read Mode(0:0): 1 Read, 0: Write
			 */
			int cycle = aByteCycle == 1 ? 0 : 0x80000000;
			
			// In byte mode the control value is just the address shifted up plus the channel.
			// Slave 0x78 on channel 4 gives 0x00007804; word mode adds 0x80000000.
			int controlValue = cycle
					+ ((a8bitSlave & 0xFF) << 8)
					+ aChannel;
			
			if (logger.isDebugEnabled()) {
				logger.debug("controlValue original={}", Integer.toHexString(
						getRawDataInternal(I2C_CONTROLLER_BASEADDR + 0x54, DWORD_MODE)));
			}

			setRawDataInternal(I2C_CONTROLLER_BASEADDR + 0x54
					, controlValue);
			
			if (logger.isDebugEnabled()) {
				logger.debug("controlValue expect={}, real={}"
						, Integer.toHexString(controlValue)
						, Integer.toHexString(
					getRawDataInternal(I2C_CONTROLLER_BASEADDR + 0x54, DWORD_MODE)));
			}
			
			// 4.Slave Register Offset
			int offset = aByteCycle == 2 ? ((aOffset & 0xFF) << 8) : (aOffset & 0xFF);
			// In word mode the offset moves into the high byte, e.g. 0x10 becomes 0x1000. In byte
			// mode it stays at 0x10.
			if (logger.isDebugEnabled())
				logger.debug("cycle={}, offset={}", aByteCycle, Integer.toHexString(offset));
			setRawDataInternal(I2C_CONTROLLER_BASEADDR + 0x58
					, offset);
		 
			// 5. Fire command...
			//Set Master Read Command and Trigger...
			fireAndPollingI2CCommand((byte) 0x5C, a8bitSlave);
		 
			// 6. Get the value!
			byte reading = (byte) getRawDataInternal(I2C_READDATA_REGISTER
					, BYTE_MODE);
			
			// 7. Clear the garget.
			setRawDataInternal(I2C_READDATA_REGISTER, 0);
			// Both the packet read-data register and the channel's byte buffer are zeroed after
			// each read, so stale data is not seen by the next transfer.
			setRawDataInternal(ASPEED_I2C_BYTE_BUFFER_REGISTER
					+ getI2CDeviceBaseRegister(aChannel), 0x00);
			
			logger.debug("Complete to get the i2c data: {}", reading);
			
			return reading;	
	}
	
	/**
	 * Reads a two-byte block at aOffset. Super I/O is opened before the call, and a channel reset
	 * plus close runs even when the read throws.
	 */
	public static byte[] getI2CWordRawData(int aChannel, byte a7bitSlave, byte aOffset) throws ChipException {
		checkI2CChannel(aChannel);
		try {
			openSuperIO();
            selectiLPC2AHB();
			return getI2CBlockRawData(aChannel, a7bitSlave, aOffset, 2);
		} finally {
			resetI2C(aChannel, a7bitSlave);
			closeSuperIO();
		}
	}



	/**
	 * Returns true if any two adjacent bytes differ. A block that is all one value, such as 32
	 * bytes of 0xFF, and any array shorter than 2 return false.
	 */
	private static boolean isAvailableRawData(byte[] data) {
		// Walks pairs from the end: for length 3 it compares [2] with [1], then [1] with [0].
		for (int i = data.length; (i - 2) >= 0; --i) {
			if (data[i - 1] != data[i - 2]) {
				return true;
			}
		}
		return false;
	}
	/**
	 * Fills 256 bytes with 32-byte block reads without per-block resets. If a block comes back
	 * uniform, reading falls back to one byte at a time from the same offset and never checks
	 * again. A fallback at offset 64 means 2 block reads plus 192 single reads.
	 */
	public static byte[] getI2CAllRawData(int aChannel, byte a7bitSlave)
			throws ChipException {
		final int size = 256;
		byte[] totalData = new byte[size];
		int length = 32;
		int count = 0;
		boolean isChecked = false;
		try {
			do {
				// (byte) count turns negative past 127, but getI2CBlockRawData masks the offset
				// with 0xFF, so 160 still addresses 0xA0.
				byte[] value = getI2CBlockRawData(aChannel, a7bitSlave, (byte) count, length, false);
				if (isChecked || isAvailableRawData(value)) {

					System.arraycopy(value, 0, totalData, count, length);
					count += length;
				} else {
					// count does not advance here, so the same offset is retried at length 1.
					isChecked = true;
					length = 0x01;
					logger.warn("Slave {} device doesn't support block read.", ByteUtil.getHexStr((byte)(a7bitSlave*2)));
				}

			} while (count < size);
		} finally {
			// A single channel reset runs after the whole dump, inside its own open, select and
			// close, even when a read throws.
			openSuperIO();
			try {
				selectiLPC2AHB();
				resetI2C(aChannel, a7bitSlave);
			} finally {
				closeSuperIO();
			}
		}

		return totalData;
	}

	/**
	 * Packet-engine block read: clock, length and offset, channel select, slave and channel, fire
	 * at 0x7C, then collect aLength bytes. Super I/O is opened here and closed in the finally
	 * block.
	 */
	public static byte[] getI2CBlockRawData(int aChannel, byte a7bitSlave, byte aOffset, int aLength, boolean aResetI2C)
			throws ChipException {
		// Lengths above 32 are rejected before any hardware access.
		if (aLength > 32)
			throw new ChipException("Only support the block r/w length <= 256.");

		try {
			openSuperIO();
            selectiLPC2AHB();
			// 1. Set I2C clock		
			setRawDataInternal(I2C_CONTROLLER_BASEADDR + (I2C_CLOCK_CRS[aChannel - 1] & 0x0ff), DEFAULT_CLOCK);

			// 2. Byte count + Pkt addr
			/*Byte count[23:16]: Byte number of data 
			 Pkt addr [15:0] : Offset index*/
			int operinfo = ((aLength & 0xFFFF) << 16) + (aOffset & 0xFF);
			// Length goes in bits 23-16 and the offset in the low byte. 32 bytes at 0x40 gives
			// 0x00200040.
			setRawDataInternal(I2C_CONTROLLER_BASEADDR + 0x78, operinfo);

			// 3. Select I2C Channel
			setRawDataInternal(I2C_CONTROLLER_BASEADDR, (int) Math.pow(2, aChannel - 1));

			/*
			 * 4. Control value = Device slave_addr[15:8] + channel
			 */
			int operinfo2 = (((byte) ((a7bitSlave << 1) & 0xFF) << 8) & 0xFF00) + aChannel;
			// The & 0xFF00 removes sign extension from the byte cast. Slave 0x50 shifts to 0xA0,
			// which as a byte is -96; shifted by 8 and masked it becomes 0xA000, plus the channel.
			setRawDataInternal(I2C_CONTROLLER_BASEADDR + 0x74, operinfo2);

			if (logger.isDebugEnabled()) {
				logger.debug("{}={}, {}={}", Integer.toHexString(I2C_CONTROLLER_BASEADDR + 0x78),
						Integer.toHexString(operinfo), Integer.toHexString(I2C_CONTROLLER_BASEADDR + 0x74),
						Integer.toHexString(operinfo2));
			}

			// 5. Fire it!!
			// Set Master Read Command and Trigger...
			fireAndPollingI2CCommand((byte) 0x7C, (byte) (a7bitSlave << 1));

			// 6. Load Data Register.
			byte[] result = new byte[aLength];
			// Each result byte is read in BYTE_MODE from its own 4-byte slot. For example, i = 3
			// reads 0x1E72300C.
			for (int i = 0; i < aLength; ++i) {
				result[i] = (byte) getRawDataInternal(I2C_BLOCK_READDATA_REGISTER + 4 * i, BYTE_MODE);
				if (logger.isDebugEnabled()) {
					logger.debug("load data from {}, result={}", Integer.toHexString(I2C_BLOCK_READDATA_REGISTER + 4 * i),
							ByteUtil.getHexStr(result[i]));
				}
			}

			return result;
		} finally {
			// The reset is skipped when the caller asks for it, but Super I/O is always closed.
			if (aResetI2C)
				resetI2C(aChannel, a7bitSlave);

			closeSuperIO();
		}
	}

	/**
	 * Convenience form that always resets the channel after the read.
	 */
	public static byte[] getI2CBlockRawData(int aChannel, byte a7bitSlave, byte aOffset, int aLength)
			throws ChipException {
		return getI2CBlockRawData(aChannel, a7bitSlave, aOffset, aLength, true);
	}

	/**
	 * Converts the 7-bit address to 8-bit before the packet read. The channel is checked first,
	 * and a reset and close run on every path.
	 */
	public static byte getI2CByteRawData(int aChannel, byte a7bitSlave, byte aOffset) throws ChipException {
		checkI2CChannel(aChannel);
		try {
 			openSuperIO();
            selectiLPC2AHB();
            return getI2CRawData(aChannel, (byte) (a7bitSlave * 2), aOffset, 1);
		} finally {
			resetI2C(aChannel, a7bitSlave);
			closeSuperIO();
		}
	}

	/**
	 * Writes a dword to the MMIO address.
	 * @param aDataAddress
	 * @param aData
	 * @throws ChipException
	 */
	public static void setRawDataInternal(int aDataAddress, int aData) throws ChipException {
		// Sets the address, keeps the upper six bits of index 0xF8 while forcing DWORD width,
		// stores the data least-significant byte first at 0xF9 to 0xFC, then writes 0xCF to 0xFE.
		// 0xFE is written only after all four data bytes are in place.
		setDataAddress(aDataAddress);
		setRawReadingNative((byte) 0x4, EFIR, (byte) 0, (byte) 0xF8);
		byte mode = getRawReadingNative(0, (byte) 0x4, EFDR, (byte) 0);
		// Only the low two bits change. A current value of 0x41 becomes 0x42.
		setRawReadingNative((byte) 0x4, EFDR, (byte) 0, (byte) ((mode & 0xFC) | DWORD_MODE));
		
		setRawReadingNative((byte) 0x4, EFIR, (byte) 0, (byte) 0xF9);
		setRawReadingNative((byte) 0x4, EFDR, (byte) 0, (byte) (aData & 0x000000FF));
		setRawReadingNative((byte) 0x4, EFIR, (byte) 0, (byte) 0xFA);
		setRawReadingNative((byte) 0x4, EFDR, (byte) 0, (byte) ((aData & 0x0000FF00) >> 8));
		setRawReadingNative((byte) 0x4, EFIR, (byte) 0, (byte) 0xFB);
		setRawReadingNative((byte) 0x4, EFDR, (byte) 0, (byte) ((aData & 0x00FF0000) >> 16));
		setRawReadingNative((byte) 0x4, EFIR, (byte) 0, (byte) 0xFC);
		setRawReadingNative((byte) 0x4, EFDR, (byte) 0, (byte) ((aData & 0xFF000000) >> 24));
		
		setRawReadingNative((byte) 0x4, EFIR, (byte) 0, (byte) 0xFE);
		setRawReadingNative((byte) 0x4, EFDR, (byte) 0, (byte) 0xCF);
	}
	
	/**
	 * Sets the address and width, reads 0xFE and discards the result, then gathers only as many
	 * data bytes as the width needs. The caller must have opened and selected the bridge.
	 */
	public static int getRawDataInternal(int aDataAddress, byte aMode) throws ChipException {
		setDataAddress(aDataAddress);
		setRawReadingNative((byte) 0x4, EFIR, (byte) 0, (byte) 0xF8);
		byte mode = getRawReadingNative(0, (byte) 0x4, EFDR, (byte) 0);
		setRawReadingNative((byte) 0x4, EFDR, (byte) 0, (byte) ((mode & 0xFC) | aMode));
		
		setRawReadingNative((byte) 0x4, EFIR, (byte) 0, (byte) 0xFE);
		// This read comes before the data indices are read, so the bytes gathered below follow it.
		getRawReadingNative(0, (byte) 0x4, EFDR, (byte) 0);
		
		int reading = 0;
		// A DWORD read assembles 0xFC<<24 | 0xFB<<16 | 0xFA<<8 | 0xF9. WORD uses 0xFA and 0xF9,
		// and BYTE uses only 0xF9. Bytes 0x12, 0x34, 0x56, 0x78 at 0xFC to 0xF9 give 0x12345678.
		if ((aMode & DWORD_MODE) == DWORD_MODE) {
			setRawReadingNative((byte) 0x4, EFIR, (byte) 0, (byte) 0xFC);
			reading = (getRawReadingNative(0, (byte) 0x4, EFDR, (byte) 0) & 0xFF) << 24;
			setRawReadingNative((byte) 0x4, EFIR, (byte) 0, (byte) 0xFB);
			reading = reading | ((getRawReadingNative(0, (byte) 0x4, EFDR, (byte) 0) & 0xFF) << 16);
		}
		if ((aMode & WORD_MODE) == WORD_MODE || (aMode & DWORD_MODE) == DWORD_MODE) {
			setRawReadingNative((byte) 0x4, EFIR, (byte) 0, (byte) 0xFA);
			reading = reading | ((getRawReadingNative(0, (byte) 0x4, EFDR, (byte) 0) & 0xFF) << 8);
		}
		setRawReadingNative((byte) 0x4, EFIR, (byte) 0, (byte) 0xF9);
		reading = reading | (getRawReadingNative(0, (byte) 0x4, EFDR, (byte) 0) & 0xFF);
		return reading;
	}
	
	/**
	 * Wraps one AHB read in open, select and close, so it must not be called while a caller
	 * expects Super I/O to stay open across it.
	 */
	public static int getRawData(int aDataAddress, byte aMode) throws ChipException {
		int reading;
		try {
 			openSuperIO();
            selectiLPC2AHB();
			reading = getRawDataInternal(aDataAddress, aMode);
		} finally {
			closeSuperIO();
		}
		
		return reading;
	}

	/**
	 * The high limit is bits 31-16 of a DWORD read, e.g. 0x03A00200 gives raw 0x03A0, which is
	 * then scaled with the item's ratio.
	 */
	public int getVoltageHighLimit(IMonitorItemObject aObj) throws ChipException {
		int rawData = 0;
		
		rawData = getReading(StringUtil.apendStrings(aObj.getName(), "_RAW_HIGH")
				, aObj.getParaIndex1().getDataAddress(), DWORD_MODE);
		rawData =  (rawData >> 16) & 0x0000FFFF;
		return getCookedVoltagegReading(aObj, rawData);
	}
	/**
	 * The low limit is a WORD read, so only the low 16 bits are fetched.
	 */
	public int getVoltageLowLimit(IMonitorItemObject aObj) throws ChipException {
		int rawData = getReading(StringUtil.apendStrings(aObj.getName(), "_RAW_LOW")
				, aObj.getParaIndex2().getDataAddress(), WORD_MODE);
		return getCookedVoltagegReading(aObj, rawData);
	}
	
	/**
	 * The full DWORD is used as the raw value, with no masking.
	 */
	public int getVoltageReading(IMonitorItemObject aObj) throws ChipException {
		int rawData = getReading(StringUtil.apendStrings(aObj.getName(), "_RAW")
				, aObj.getDataAddress(), DWORD_MODE);
		return getCookedVoltagegReading(aObj, rawData);
	}
	
	/**
	 * Reads the item's ratio as a DWORD from its ratio address on every call, then scales.
	 */
	private int getCookedVoltagegReading(IMonitorItemObject aObj, int aRawData) throws ChipException {
		int reading= 0;
		int ratioData = getReading(StringUtil.apendStrings(aObj.getName(), "_RATIO"),
				aObj.getRatioAddress(), DWORD_MODE);
		reading = getCookedVoltagegReading(aObj.getVoltFunc(), aRawData, ratioData);

		logger.debug("Reading={}, RAW={}, RATIO={}", reading, aRawData, ratioData);
		
		return reading;
	}
	
	/*
	 * input: volatage function, raw data, ratio
	 */
	private int getCookedVoltagegReading(String aVoltFunction, int aRawData
			, int aRatioData) {
		// Formula: raw * (ratio/1024) * 2.5/1024 * 1000, truncated to int. Raw 512 with ratio 1024
		// gives 1250. Raw 745 with ratio 6758 gives 12003.
		int reading= 0;
		switch (VoltageEnum.parseString(aVoltFunction)) {
			// These functions use the same magnitude with the sign flipped.
			case N12VSPC:
			case N5V:
			case N12V: 
				reading = 0 - (int) (aRawData * ( aRatioData / 1024.00 ) * 2.5 / 1024.00 * 1000);
				break;
			default:
				reading = (int) (aRawData * ( aRatioData / 1024.00 ) * 2.5 / 1024.00 * 1000);
				break;
		}
		return reading;
	}
	
	/**
	 * Fixed ratios per function. Unsupported or unknown functions log an error and keep ratio 0,
	 * which makes the result 0.
	 */
	protected int getCookedVoltagegReading(String aVoltFunction, int aRawReading) {
		int ratio = 0;
		switch (VoltageEnum.parseString(aVoltFunction)) {
			case N12VSPC:
			case N5V:
			case P25V:
			case P5VSB:
				logger.error("Not support category of voltage: {}"
					, aVoltFunction);
				break;
			case N12V:
				ratio = 6467;   
				break;
			case P12V:
				ratio = 6758;
				break;
			case P5V:
				ratio = 2867;
				break;
			case P33V:
				ratio = 1849;
				break;
			case VBAT:
				ratio = 0xC00;
				break;
			case VCCP:
				ratio = 0x400;
				break;
			default:
				logger.error("Unknown category of voltage: {}"
					, aVoltFunction);
		}
		return getCookedVoltagegReading(aVoltFunction, aRawReading, ratio);
	}
	
	/*
	 *  temperature
	 */
	
	public int getTemperatureHighLimit(IMonitorItemObject aObj) throws ChipException {
		String sensorName = StringUtil.apendStrings(aObj.getName(), "_HIGH");
		int reading = getReading(sensorName, aObj.getParaIndex2().getDataAddress(), DWORD_MODE);
		// Keeps bits 23-16, e.g. 0x00550000 gives 0x55 = 85.
		return (reading >> 16) & 0x000000FF;
	}

	/**
	 * The whole DWORD read is returned unconverted.
	 */
	public int getTemperatureReading(IMonitorItemObject aObj) throws ChipException {
		return getReading(aObj.getName(), aObj.getDataAddress(), DWORD_MODE);
	}
	
	public boolean isSupportThermalText(IMonitorItemObject aObj) throws ChipException {
		return false;
	}
	
	/*
	 * Fan
	 */
	public int getFanLowLimit(IMonitorItemObject aObj) throws ChipException {
		// The fan low limit is a WORD read of ParaIndex2's address, returned as read.
		String sensorName = StringUtil.apendStrings(aObj.getName(), "_LOW");
		return getReading(sensorName, aObj.getParaIndex2().getDataAddress(), WORD_MODE);
	}
	
	public int getFanReading(IMonitorItemObject aObj) throws ChipException {
		return getReading(aObj.getName(), aObj.getDataAddress(), DWORD_MODE);
	}
	
	/**
	 * Wraps getRawData so each value is logged with its name, address and width. It opens and
	 * closes Super I/O per call.
	 */
	private int getReading(String aName, int aAddress, byte aMode) throws ChipException {
		if (logger.isDebugEnabled())
			logger.debug("Start to get {}({}) reading.", aName, Integer.toHexString(aAddress));
		
		int reading = getRawData(aAddress, aMode);
		
		if (logger.isDebugEnabled())
			logger.debug("{}({}) reading with mode={} : {}", aName, Integer.toHexString(aAddress)
					, ByteUtil.getHexStr(aMode), reading);
		
		return reading;
	}

	/**
	 * Always 0; no divisor is read.
	 */
	public int getFanDivisor(IMonitorItemObject aObj) throws ChipException {
		return 0;
	}
	
	
	/**
	 * Always throws; the current limit methods below do the same.
	 */
	public int getCurrentReading(IMonitorItemObject aObj) throws ChipException {
			  throw new ChipException("Not support current reading on this chip.");
	}
	
	public int getCurrentHighLimit(IMonitorItemObject aObj) throws ChipException {
			  throw new ChipException("Not support current reading on this chip."); 
	}
	  
	public int getCurrentLowLimit(IMonitorItemObject aObj) throws ChipException {
			  throw new ChipException("Not support current reading on this chip.");
	}
	
	/**
	 * Always throws; the power limit methods below do the same.
	 */
	public int getPowerReading(IMonitorItemObject aObj) throws ChipException {
		throw new ChipException("Not support power reading on this chip.");
	}
	
	public int getPowerHighLimit(IMonitorItemObject aObj) throws ChipException {
		throw new ChipException("Not support power reading on this chip.");
	}
	
	public int getPowerLowLimit(IMonitorItemObject aObj) throws ChipException {
		throw new ChipException("Not support power reading on this chip.");
	}
}
