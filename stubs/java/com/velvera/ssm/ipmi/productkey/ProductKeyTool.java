/* Stand-in for the BMC access library (com.velvera.ssm.ipmi): not the real library. */
package com.velvera.ssm.ipmi.productkey;

import com.velvera.swproductkey.ProductKey;

import java.util.Collections;
import java.util.List;

/** Product keys kept on the BMC: this stand-in holds none. */
public class ProductKeyTool {

    private static final ProductKeyTool LOCAL = new ProductKeyTool();

    public static ProductKeyTool getLocal() {
        return LOCAL;
    }

    public ProductKeyTool fetch() {
        return this;
    }

    public List<ProductKey> getProductKeys() {
        return Collections.emptyList();
    }
}
