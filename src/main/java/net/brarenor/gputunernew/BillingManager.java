/*
 * Wraps the Play Billing client for a single in-app product whose purchase turns ads off in
 * MainActivity. The constructor connects. When setup succeeds, the product details are queried,
 * stored, the manager is marked ready, and existing purchases are restored. launchPurchaseFlow
 * buys the first stored product. The result arrives in onPurchasesUpdated, which disables ads and
 * then consumes the purchase so it can be bought again. ready is volatile because billing
 * callbacks write it while UI calls read it.
 */
package net.brarenor.gputunernew;

import android.os.Build;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;

import java.util.ArrayList;
import java.util.List;

public class BillingManager implements PurchasesUpdatedListener {
    private final List<SkuDetails> products = new ArrayList<>();
    private final MainActivity activity;
    private BillingClient billingClient;
    /**
     * Set true only after product details arrive; cleared on disconnect, which makes
     * restorePurchases and launchPurchaseFlow refuse to act.
     */
    private volatile boolean ready = false;

    public BillingManager(MainActivity activity) {
        this.activity = activity;
        connectBilling();
    }

    /**
     * The order id is shown before consumption starts, and the consume result is ignored.
     * Consuming makes the same product purchasable again.
     */
    private void consumePurchase(Purchase purchase) {
        if (!isActivityActive())
            return;

        ConsumeParams consumeParams = ConsumeParams.newBuilder().setPurchaseToken(purchase.getPurchaseToken()).build();

        activity.showMessage("Payment successful! Thank you for your support. Just in case if in the future you will see any third-party ads again in this app (e.g. changing phones, re-installing the app, etc.) you can either choose to buy me another coffee or send a message to support@apps.example with the transaction id:\n\n" + purchase.getOrderId(), null);

        billingClient.consumeAsync(consumeParams, new ConsumeResponseListener() {
            @Override
            public void onConsumeResponse(BillingResult billingResult, String purchaseToken) {
                // ignore
            }
        });
    }

    private boolean isActivityActive() {
        final boolean hasAlive = activity != null && !activity.isFinishing();
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1
                ? hasAlive : hasAlive && !activity.isDestroyed();
    }

    private void queryProducts() {
        List<String> skuList = new ArrayList<>();
        skuList.add("speedbooster.6c5bf34f71f84723_a8a87bacd5812328");

        SkuDetailsParams params = SkuDetailsParams.newBuilder().setSkusList(skuList).setType("inapp").build();
        billingClient.querySkuDetailsAsync(params, new SkuDetailsResponseListener() {
            @Override
            public void onSkuDetailsResponse(BillingResult billingResult, List<SkuDetails> skuDetailsList) {
                // A failed or empty query leaves ready false and products empty, so a purchase
                // attempt shows the unavailable message.
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK && skuDetailsList != null && !skuDetailsList.isEmpty()) {
                    ready = true;
                    products.addAll(skuDetailsList);
                    restorePurchases();
                }
            }
        });
    }

    private void connectBilling() {
        // The client is built once and reused; setup is skipped while ready is true.
        if (ready) return;

        if (billingClient == null) {
            billingClient = BillingClient.newBuilder(activity).enablePendingPurchases().setListener(this).build();
        }
        billingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(BillingResult billingResult) {
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    queryProducts();
                }
            }

            @Override
            public void onBillingServiceDisconnected() {
                ready = false;
            }
        });
    }

    /**
     * Only the first purchase in the list is examined. Any state other than PURCHASED, such as
     * pending, only shows a message and leaves ads on.
     */
    @Override
    public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases) {
        if (!isActivityActive())
            return;

        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK && purchases != null && !purchases.isEmpty()) {
            Purchase purchase = purchases.get(0);
            if (Purchase.PurchaseState.PURCHASED == purchase.getPurchaseState()) {
                activity.setAdsEnabled(false, purchase.getOrderId());
                consumePurchase(purchase);
            } else {
                activity.showMessage("Payment not completed (pending)", null);
            }
        } else if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.USER_CANCELED) {
            activity.showMessage("Payment cancelled.", null);
        } else {
            activity.showMessage("Failed to make a payment, please try again.", null);
        }
    }

    /**
     * Queries locally known in-app purchases and looks only at the first one. Returns true only
     * when that purchase is PURCHASED and ads were disabled for it. Returns false before billing
     * is ready.
     */
    public boolean restorePurchases() {
        if (!ready) return false;

        List<Purchase> purchases = billingClient.queryPurchases("inapp").getPurchasesList();
        if (purchases != null && !purchases.isEmpty()) {
            Purchase purchase = purchases.get(0);
            boolean purchased = purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED;
            if (purchased) {
                activity.setAdsEnabled(false, purchase.getOrderId());
                return true;
            }
        }
        return false;
    }

    /**
     * Needs both ready and at least one product, because products.get(0) is what gets bought.
     */
    public void launchPurchaseFlow() {
        if (!ready || products.isEmpty()) {
            activity.showMessage("Billing service is not available. Please check if you have Internet connection and restart the app to try again.", null);
            return;
        }

        BillingFlowParams billingParams = BillingFlowParams.newBuilder().setSkuDetails(products.get(0)).build();
        billingClient.launchBillingFlow(activity, billingParams);
    }
}
