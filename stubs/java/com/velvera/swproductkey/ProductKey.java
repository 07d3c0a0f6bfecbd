/* Stand-in for the product-key library (com.velvera.swproductkey): not the real library. It holds no key. */
package com.velvera.swproductkey;

import java.util.Date;

/** One product key as read from the BMC. */
public class ProductKey {

    private final int mSWID;
    private final String mSWName;
    private final Date mKeyCreationDate;
    private final byte[] mKeyProperty;
    private final String mInvoiceNum;

    public ProductKey(int aSWID, String aSWName, Date aKeyCreationDate, byte[] aKeyProperty, String aInvoiceNum) {
        mSWID = aSWID;
        mSWName = aSWName;
        mKeyCreationDate = aKeyCreationDate;
        mKeyProperty = aKeyProperty;
        mInvoiceNum = aInvoiceNum;
    }

    public int getSWID() {
        return mSWID;
    }

    public String getSWName() {
        return mSWName;
    }

    public Date getKeyCreationDate() {
        return mKeyCreationDate;
    }

    public byte[] getKeyProperty() {
        return mKeyProperty;
    }

    public String getInvoiceNum() {
        return mInvoiceNum;
    }
}
