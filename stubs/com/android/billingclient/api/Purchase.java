// Stand-in for Play billing (its client only talks to the Play Store app, which no machine here has): a purchase held by the store.
package com.android.billingclient.api;

import java.util.List;

public class Purchase {
    private final String orderId;
    private final int purchaseState;
    final String type;

    Purchase(String orderId, int purchaseState, String type) {
        this.orderId = orderId;
        this.purchaseState = purchaseState;
        this.type = type;
    }

    public String getOrderId() {
        return orderId;
    }

    /**
     * Made here from the order id; the library's token is an opaque string from the store.
     */
    public String getPurchaseToken() {
        return "token-" + orderId;
    }

    public int getPurchaseState() {
        return purchaseState;
    }

    public static class PurchaseState {
        public static final int PURCHASED = 1;
        public static final int PENDING = 2;
    }

    public static class PurchasesResult {
        private final List<Purchase> purchases;

        PurchasesResult(List<Purchase> purchases) {
            this.purchases = purchases;
        }

        public List<Purchase> getPurchasesList() {
            return purchases;
        }
    }
}
