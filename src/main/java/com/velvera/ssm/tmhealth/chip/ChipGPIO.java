/*
 * Passes 0x2E, 0x2E and 0x2F to AbstractChipIOPORT, which performs all port access.
 */
package com.velvera.ssm.tmhealth.chip;

/**
 * GPIO chip on the super I/O configuration ports 0x2E/0x2F.
 */
public class ChipGPIO extends AbstractChipIOPORT {

    public ChipGPIO() {
        super(0x2e, 0x2e, 0x2f);
    }
}
