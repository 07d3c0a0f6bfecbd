/*
 * Memory DIMM configuration: a high and a low GPIO byte, their string form, and an ordered list of
 * DIMM items added one at a time.
 */
package com.velvera.ssm.tmhealth.config.memddr;

import java.util.List;

public interface IMemDIMMConfig {
    byte getHighGpio();
    void setHighGpio(byte aHighGpio);
    byte getLowGpio();
    void setLowGpio(byte aLowGpio);
    List<IMemDIMMItemConfig> getMemDIMMItems();
    void addMemDIMMItem(IMemDIMMItemConfig aMemDIMMtem);
    String getGpioString();
}
