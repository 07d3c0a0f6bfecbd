/*
 * Same PECI range as NCT6102D, bank 2 offsets 6–13, with TSI narrowed to bank 0 offsets 0x59–0x5C.
 * All other behavior comes from ChipNCT6776F.
 */
package com.velvera.ssm.tmhealth.chip;

import com.velvera.ssm.tmhealth.model.IMonitorItemObject;

public class ChipNCT6116D extends ChipNCT6776F {

    @Override
    public boolean isRelativePECIRegister(IMonitorItemObject aObj) {
        //先確認Bank(slave)，再確認Index是否為PECI項目。
        if (aObj.getSlave() != 2) {
            return false;
        }

        return (aObj.getOffset() >= 6 && aObj.getOffset() <= 13);
    }

    @Override
    /**
     * Thermal Sensor Low字串範圍是slave=0, offset=0x59~0x5C。
     */
    protected boolean isTSIOfsset(IMonitorItemObject aObj) {

        if (aObj.getSlave() != 0) {
            return false;
        }

        // Inclusive range covering four offsets, 0x59 through 0x5C.
        return (aObj.getOffset() >= 0x59 && aObj.getOffset() <= 0x5C);
    }
}
