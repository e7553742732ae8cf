// Stand-in for Play billing (its client only talks to the Play Store app, which no machine here has): answer to a consume.
package com.android.billingclient.api;

public interface ConsumeResponseListener {
    void onConsumeResponse(BillingResult billingResult, String purchaseToken);
}
