// Stand-in: Play billing helper: a product's listing; the stand-in store lists none.
package com.common.util;

public class SkuDetails {

    private String sku;
    private String price;

    public String getSku() {
        return sku;
    }

    public String getPrice() {
        return price;
    }
}
