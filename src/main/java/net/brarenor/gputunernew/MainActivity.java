/*
 * Main screen: onCreate sets the layout and builds the consent and billing managers around this
 * activity. The first resume counts the launch in the private "speed-x" preferences, then hands
 * over to the inherited rate-prompt check. initAds and setAdsEnabled share the "adsEnabled" flag
 * there. initAds needs the layout and consentManager from onCreate, since it looks up the ad slot
 * and asks for the consent mode. The menu turns four fixed ids into the purchase, consent, rating
 * and more-apps actions.
 */
package net.brarenor.gputunernew;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

public class MainActivity extends BaseActivity {
    ConsentManager consentManager;
    BillingManager billingManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        loadPackageInfo();
        consentManager = ConsentManager.create(this);
        billingManager = new BillingManager(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Everything below runs only while the started flag is clear, so coming back to this
        // screen counts no second launch and shows no second prompt.
        if (started) return;
        started = true;

        final SharedPreferences prefs = getSharedPreferences("speed-x", Context.MODE_PRIVATE);
        // A missing count reads as 0, so the first launch stores 1; with 2 stored, this launch
        // stores 3.
        launchCount = prefs.getLong("launch-count-x", 0) + 1;
        prefs.edit().putLong("launch-count-x", launchCount).apply();
        maybeShowRatePrompt(null);
    }

    void initAds() {
        // A missing flag means true, so ads show until setAdsEnabled(false, ...) has run.
        final boolean adsEnabled = getSharedPreferences("speed-x", Context.MODE_PRIVATE).getBoolean("adsEnabled", true);
        final TextView adSlot = findViewById(R.id.ad_slot);
        adSlot.setText(consentManager.isPersonalizedAds() ? "Ad (personalized)" : "Ad (non-personalized)");
        adSlot.setVisibility(adsEnabled ? View.VISIBLE : View.GONE);
    }

    void setAdsEnabled(boolean enabled, String orderId) {
        getSharedPreferences("speed-x", Context.MODE_PRIVATE)
                .edit().putBoolean("adsEnabled", enabled).putString("orderId", orderId).apply();
        // Redraws the slot at once from the values just written.
        initAds();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Ids 1 to 4 must match the cases in onOptionsItemSelected.
        menu.add(Menu.NONE, 1, Menu.NONE, "Remove ads");
        menu.add(Menu.NONE, 2, Menu.NONE, "Privacy settings");
        menu.add(Menu.NONE, 3, Menu.NONE, "Rate app");
        menu.add(Menu.NONE, 4, Menu.NONE, "More apps");
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case 1:
                billingManager.launchPurchaseFlow();
                return true;
            case 2:
                consentManager.showConsentForm();
                return true;
            case 3:
                showRatingPrompt(null, null);
                return true;
            case 4:
                showMoreApps(null, null);
                return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
