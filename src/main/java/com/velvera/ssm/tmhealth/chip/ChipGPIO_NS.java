/*
 * Reads switch inputs such as chassis intrusion on a GPIO_NS chip through HWFactory byte port
 * accesses; the public fan, voltage, temperature, current and power getters it overrides throw
 * ChipException instead. getSwitchReading writes a register number to index port 0x2E and reads or
 * writes data port 0x2F: it selects the logical device, fetches the base address high and low
 * bytes from registers 0x60 and 0x61, then reads one byte at base plus the item's offset. The
 * item's bit mask tested against that byte gives 2 or 0, with the sense set by the switch
 * function.
 */
package com.velvera.ssm.tmhealth.chip;

import com.velvera.ssm.tmhealth.HWFactory;
import com.velvera.ssm.tmhealth.model.IMonitorItemObject;
import com.velvera.ssm.tmhealth.monitoritem.SwitchFunc;

/**
 *
 *
 * This class vitualize the GPIO_NS chip<br>
 *
 * This class that provide operations for reading switches such as chassis intrusion.<br>
 *
 */
public class ChipGPIO_NS extends ChipGenericHealth {

  // Register indexes for GPIO switch reading
  public final byte SWITCH_READ_INDEX[] =
      new byte[] {
        (byte) 0x01, (byte) 0x03, (byte) 0x07, (byte) 0x09, (byte) 0x0B, (byte) 0x0F, (byte) 0x15,
        (byte) 0x16, (byte) 0x17, (byte) 0x18
      };

  /**
   * Callers must catch ChipException for any fan, voltage, temperature, current or power query on
   * this chip.
   */
  @Override
  public int getFanReading(IMonitorItemObject aObj) throws ChipException {
    throw new ChipException("GPIO_NS does not have fan monitor items.");
  }

  @Override
  public int getFanLowLimit(IMonitorItemObject aObj) throws ChipException {
    throw new ChipException("GPIO_NS does not have fan monitor items.");
  }

  @Override
  public int getFanDivisor(IMonitorItemObject aObj) throws ChipException {
    throw new ChipException("GPIO_NS does not have fan monitor items.");
  }

  @Override
  protected int getCookedVoltagegReading(String aVoltFunction, int aRawReading) {
    return 0;
  }

  @Override
  public int getVoltageReading(IMonitorItemObject aObj) throws ChipException {
    throw new ChipException("GPIO_NS does not have voltage monitor items.");
  }

  @Override
  public int getVoltageHighLimit(IMonitorItemObject aObj) throws ChipException {
    throw new ChipException("GPIO_NS does not have voltage monitor items.");
  }

  @Override
  public int getVoltageLowLimit(IMonitorItemObject aObj) throws ChipException {
    throw new ChipException("GPIO_NS does not have voltage monitor items.");
  }

  @Override
  public int getTemperatureReading(IMonitorItemObject aObj) throws ChipException {
    throw new ChipException("GPIO_NS does not have temperature monitor items.");
  }

  @Override
  public int getTemperatureHighLimit(IMonitorItemObject aObj) throws ChipException {
    throw new ChipException("GPIO_NS does not have temperature monitor items.");
  }

  @Override
  public int getCurrentHighLimit(IMonitorItemObject aObj) throws ChipException {
    throw new ChipException("GPIO_NS does not have current monitor items.");
  }

  @Override
  public int getCurrentLowLimit(IMonitorItemObject aObj) throws ChipException {
    throw new ChipException("GPIO_NS does not have current monitor items.");
  }

  @Override
  public int getCurrentReading(IMonitorItemObject aObj) throws ChipException {
    throw new ChipException("GPIO_NS does not have current monitor items.");
  }

  @Override
  public int getPowerHighLimit(IMonitorItemObject aObj) throws ChipException {
    throw new ChipException("GPIO_NS does not have power monitor items.");
  }

  @Override
  public int getPowerLowLimit(IMonitorItemObject aObj) throws ChipException {
    throw new ChipException("GPIO_NS does not have power monitor items.");
  }

  @Override
  public int getPowerReading(IMonitorItemObject aObj) throws ChipException {
    throw new ChipException("GPIO_NS does not have power monitor items.");
  }

  /**
   *
   * <p>
   * Reads the switch state from the GPIO data register.<br>
   *
   * @return 2 if the switch is active, otherwise 0
   *
   */
  @Override
  public int getSwitchReading(IMonitorItemObject aObj) throws ChipException {
    int nResult = 0;

    // The logical device number comes from the first parameter index's slave field, truncated to a
    // byte.
    byte LOGICAL_NUMBER = (byte) aObj.getParaIndex1().getSlave();

    final int EFIR = 0x2e; // Index register port
    final int EFDR = 0x2f; // Data register port

    // Single-element arrays serve as out-parameters for HWFactory.getDataByte; they start at 0,
    // and the base address bytes are combined only after both of their reads have returned true.
    byte rawreading1[] = new byte[] {0};
    byte rawreading2[] = new byte[] {0};

    // Each write to the index port picks the register the next data-port access touches, so the
    // steps must keep this order. With base high 0x0A, low 0x00 and offset 0x05 the final read
    // address is 0x0A05; masking each byte with 0xFF keeps a value such as 0x80 from turning
    // negative.
    byte rawreading[] = new byte[] {0};

    // Select the logical device, read its base address, then read the data register
    if (HWFactory.setDataByte(
            (byte) 4,
            (byte) EFIR,
            (byte) 0,
            (byte) 0x07) // Logical device selection register
        && HWFactory.setDataByte((byte) 4, (byte) EFDR, (byte) 0, LOGICAL_NUMBER)
        // Base address high byte register
        && HWFactory.setDataByte((byte) 4, (byte) EFIR, (byte) 0, (byte) 0x60)
        // Get Base Address byte high
        && HWFactory.getDataByte((byte) 4, (byte) EFDR, (byte) 0, rawreading1)
        // Base address low byte register
        && HWFactory.setDataByte((byte) 4, (byte) EFIR, (byte) 0, (byte) 0x61)
        // Get Base Address byte low
        && HWFactory.getDataByte((byte) 4, (byte) EFDR, (byte) 0, rawreading2)
        // Read GPIO data register
        && HWFactory.getDataByte(
            (byte) 4,
            (rawreading1[0] & 0xFF) * 256
                + (rawreading2[0] & 0xFF)
                + (aObj.getParaIndex1().getOffset() & 0xFF),
            (byte) 0,
            rawreading)) {
      // Reached only if every port access returned true; && stops at the first false one, leaving
      // nResult at 0, the same value an inactive switch gives.
      if (aObj.getSwitchFunc() == SwitchFunc.CHASSIS_INTRU) {
        // For chassis intrusion a set masked bit reports 2: mask 0x10 with data 0x30 gives 0x10,
        // so the result is 2.
        nResult = (aObj.getParaIndex1().getBitMask() & rawreading[0]) != 0 ? 2 : 0;
      } else {
        // Other switch functions use the opposite sense: the same mask 0x10 with data 0x30 gives
        // 0, and with data 0x20 gives 2.
        nResult = (aObj.getParaIndex1().getBitMask() & rawreading[0]) != 0 ? 0 : 2;
      }
    }

    return nResult;
  }

  // Nothing to reset on this chip
  @Override
  public void resetSwitch(IMonitorItemObject aObj) throws ChipException {}
}
