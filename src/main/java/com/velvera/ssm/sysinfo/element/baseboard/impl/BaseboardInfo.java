/*
 * Builds baseboard records from the board ID: two overridable hooks turn the ID into a model, and
 * that model is written into the product fields of the DmiBaseboardInfo records.
 */
package com.velvera.ssm.sysinfo.element.baseboard.impl;

import com.velvera.ssm.sysinfo.core.ISysInfoSupport;

import java.util.ArrayList;
import java.util.List;

/**
 * The baseboard whose model the board ID names. No record when there is no board ID or no model
 * for it; otherwise the dmidecode (type 2) records with that model as product, or one record
 * holding only the model.
 */
public class BaseboardInfo extends AbstractBaseboardInfo {

    public BaseboardInfo(ISysInfoSupport aSysInfoSupport) {
        mSysInfoSupport = aSysInfoSupport;
    }

    public String[][] getRecords() {
        List<String[]> result = new ArrayList<String[]>();
        byte[] boardId = getBoardId();
        String product = (null == boardId) ? "" : fVal(convertBoardIDToProduct(boardId));
        if (product.isEmpty()) {
            return returnResult(result);
        }
        String[][] records = new DmiBaseboardInfo().getRecords();
        if (0 == records.length) {
            // The values fill Product Name and Product in that order; the other five fields become
            // "" through combineResult.
            combineResult(result, new String[] { product, product });
            return returnResult(result);
        }
        for (String[] record : records) {
            // In the getDisplayFields layout, positions 1 and 3 hold the values of Product Name
            // and Product. The records are changed in place and returned as they are.
            record[1] = product;
            record[3] = product;
        }
        return records;
    }

    /**
     * The board ID bytes; null when unknown.
     */
    protected byte[] getBoardId() {
        // As written here, both hooks yield nothing, so getRecords returns an empty array unless a
        // subclass overrides them.
        return null;
    }

    /**
     * The model the board ID names; "" when none.
     */
    protected String convertBoardIDToProduct(byte[] aBoardId) {
        return "";
    }
}
