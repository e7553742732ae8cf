// Stand-in for Play billing (its client only talks to the Play Store app, which no machine here has): a product of the store.
package com.android.billingclient.api;

public class SkuDetails {
    final String sku;
    final String type;

    SkuDetails(String sku, String type) {
        this.sku = sku;
        this.type = type;
    }
}
