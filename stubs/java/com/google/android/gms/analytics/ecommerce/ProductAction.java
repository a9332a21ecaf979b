// Stand-in for Google Analytics v4's com.google.android.gms.analytics.ecommerce.ProductAction
// (Play services device SDK).
package com.google.android.gms.analytics.ecommerce;

import java.util.HashMap;
import java.util.Map;

public class ProductAction {
    private final Map<String, String> params = new HashMap<String, String>();

    public ProductAction(String action) {
        params.put("&pa", action);
    }

    public ProductAction setProductActionList(String productActionList) {
        params.put("&pal", productActionList);
        return this;
    }

    /** Not in the real API: the hit parameters for this action. */
    public Map<String, String> toParams() {
        return new HashMap<String, String>(params);
    }
}
