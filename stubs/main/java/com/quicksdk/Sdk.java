/*
 * Stand-in for QuickSDK's entry point (a channel sign-in and billing SDK, not served): init keeps
 * the product code and key it was given; no channel is contacted.
 */
package com.quicksdk;

import android.app.Activity;

public class Sdk {
    private static final Sdk instance = new Sdk();
    private String productCode;
    private String productKey;

    public static Sdk getInstance() {
        return instance;
    }

    public void init(Activity activity, String productCode, String productKey) {
        this.productCode = productCode;
        this.productKey = productKey;
    }

    public String getProductCode() {
        return productCode;
    }

    public String getProductKey() {
        return productKey;
    }
}
