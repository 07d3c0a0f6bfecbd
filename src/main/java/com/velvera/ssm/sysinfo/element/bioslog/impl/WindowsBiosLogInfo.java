/*
 * Windows BIOS log info whose getRecords always returns a new, empty two-dimensional array with
 * zero rows.
 */
package com.velvera.ssm.sysinfo.element.bioslog.impl;

import java.util.ArrayList;
import java.util.List;

public class WindowsBiosLogInfo extends AbstractBiosLogInfo {

    @Override
    public String[][] getRecords() {
        List<String[]> result = new ArrayList<String[]>();

        return result.toArray(new String[result.size()][]);
    }

}
