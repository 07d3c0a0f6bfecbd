/*
 * Same as ChipGPIO, but passes 0x4E, 0x4E and 0x4F to AbstractChipIOPORT, which performs all port
 * access.
 */
package com.velvera.ssm.tmhealth.chip;

/**
 * GPIO chip on the super I/O configuration ports 0x4E/0x4F.
 */
public class ChipIOPort4E4F extends AbstractChipIOPORT {

    public ChipIOPort4E4F() {
        super(0x4e, 0x4e, 0x4f);
    }
}
