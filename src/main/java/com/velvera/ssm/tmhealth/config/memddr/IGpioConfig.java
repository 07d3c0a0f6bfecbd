/*
 * Holds a high and a low GPIO byte, set directly or from one raw config line.
 */
package com.velvera.ssm.tmhealth.config.memddr;

public interface IGpioConfig {
    void setAttribute(String aLine);
    byte getHighGpio();
    byte getLowGpio();
    void setHighGpio(byte aHighGpio);
    void setLowGpio(byte aLowGpio);
}
