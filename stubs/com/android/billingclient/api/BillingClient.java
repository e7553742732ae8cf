// Stand-in for Play billing (its client only talks to the Play Store app, which no machine here has):
// a store with no way to pay. It answers on the main looper; a purchase flow ends unpaid unless a
// test has put a purchase in the store with setTestPurchase.
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class BillingClient {
    private static final int ERROR = 6;
    private static final List<Purchase> store = new ArrayList<>();
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final PurchasesUpdatedListener listener;

    private BillingClient(PurchasesUpdatedListener listener) {
        this.listener = listener;
    }

    /** For tests only: the store then holds one in-app purchase with this order id and state, or none when orderId is null. */
    public static synchronized void setTestPurchase(String orderId, int purchaseState) {
        store.clear();
        if (orderId != null)
            store.add(new Purchase(orderId, purchaseState, "inapp"));
    }

    private static synchronized List<Purchase> purchasesOf(String type) {
        final List<Purchase> purchases = new ArrayList<>();
        for (Purchase purchase : store)
            if (purchase.type.equals(type))
                purchases.add(purchase);
        return purchases;
    }

    public static Builder newBuilder(Context context) {
        return new Builder();
    }

    /**
     * Always answers OK and never calls onBillingServiceDisconnected, whereas the library's
     * connection to the Play Store can fail or drop.
     */
    public void startConnection(final BillingClientStateListener stateListener) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                stateListener.onBillingSetupFinished(new BillingResult(BillingResponseCode.OK));
            }
        });
    }

    /**
     * Returns a product for every requested id, even unsold ones; the library returns only
     * products the store knows, with price and title.
     */
    public void querySkuDetailsAsync(SkuDetailsParams params, final SkuDetailsResponseListener responseListener) {
        final List<SkuDetails> details = new ArrayList<>();
        for (String sku : params.skus)
            details.add(new SkuDetails(sku, params.type));
        handler.post(new Runnable() {
            @Override
            public void run() {
                responseListener.onSkuDetailsResponse(new BillingResult(BillingResponseCode.OK), details);
            }
        });
    }

    public Purchase.PurchasesResult queryPurchases(String type) {
        return new Purchase.PurchasesResult(purchasesOf(type));
    }

    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        final List<Purchase> purchases = purchasesOf(params.skuDetails.type);
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (purchases.isEmpty())
                    listener.onPurchasesUpdated(new BillingResult(ERROR), null);
                else
                    listener.onPurchasesUpdated(new BillingResult(BillingResponseCode.OK), purchases);
            }
        });
        return new BillingResult(BillingResponseCode.OK);
    }

    public void consumeAsync(final ConsumeParams params, final ConsumeResponseListener consumeListener) {
        synchronized (BillingClient.class) {
            for (Purchase purchase : new ArrayList<>(store))
                if (purchase.getPurchaseToken().equals(params.purchaseToken))
                    store.remove(purchase);
        }
        handler.post(new Runnable() {
            @Override
            public void run() {
                consumeListener.onConsumeResponse(new BillingResult(BillingResponseCode.OK), params.purchaseToken);
            }
        });
    }

    public static class BillingResponseCode {
        public static final int OK = 0;
        public static final int USER_CANCELED = 1;
    }

    public static class Builder {
        private PurchasesUpdatedListener listener;

        public Builder enablePendingPurchases() {
            return this;
        }

        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        /**
         * Needs neither a listener nor enablePendingPurchases(); the library's build() throws when
         * either is missing.
         */
        public BillingClient build() {
            return new BillingClient(listener);
        }
    }
}
