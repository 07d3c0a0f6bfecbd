/* Stand-in for the product-key library (com.velvera.swproductkey): not the real library. It holds no key. */
package com.velvera.swproductkey;

/** The out-of-band management key type. */
public final class OOBKey {

    private static final OOBKey INSTANCE = new OOBKey();

    private OOBKey() {
    }

    public static OOBKey get() {
        return INSTANCE;
    }

    /** The software id that OOB keys carry. */
    public int getID() {
        return 1;
    }
}
