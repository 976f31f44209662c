/*
 * Stand-in for Google Analytics v4's ecommerce ProductAction (com.google.android.gms.analytics):
 * the only served version with this class fails at run time beside the other Play services. It
 * holds only the constructor and setters this app calls; HitBuilders reads the values when it
 * builds a hit.
 */
package com.google.android.gms.analytics.ecommerce;

import java.util.HashMap;
import java.util.Map;

public class ProductAction {

    private final Map<String, String> params = new HashMap<>();

    public ProductAction(String action) {
        params.put("&pa", action);
    }

    public ProductAction setCheckoutStep(int step) {
        params.put("&cos", String.valueOf(step));
        return this;
    }

    public ProductAction setTransactionId(String transactionId) {
        params.put("&ti", transactionId);
        return this;
    }

    public ProductAction setTransactionAffiliation(String affiliation) {
        params.put("&ta", affiliation);
        return this;
    }

    public ProductAction setTransactionRevenue(double revenue) {
        params.put("&tr", String.valueOf(revenue));
        return this;
    }

    /** The action's values as hit parameters. */
    public Map<String, String> build() {
        return new HashMap<>(params);
    }
}
