/*
 * Runs the ad consent flow. create() builds the manager and requests consent status. The first
 * status update only loads the consent form. The form listener then either shows the form or
 * applies a stored or default choice. Every outcome ends by saving "personalizedAdsEnabled" in the
 * "speed-x" preferences and calling activity.initAds. showConsentOnStartup is read and cleared on
 * construction, so the form is auto-shown at most once per stored flag, and failure paths set the
 * flag again for the next launch. The fields are volatile because SDK callbacks write them.
 */
package net.brarenor.gputunernew;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;

import com.google.ads.consent.ConsentForm;
import com.google.ads.consent.ConsentFormListener;
import com.google.ads.consent.ConsentInfoUpdateListener;
import com.google.ads.consent.ConsentInformation;
import com.google.ads.consent.ConsentStatus;

import java.net.MalformedURLException;
import java.net.URL;

public class ConsentManager {
    private volatile boolean personalizedAds;
    private volatile boolean adsEligible = true;
    private volatile boolean consentApplied;
    private volatile boolean showConsentOnStartup;
    private volatile boolean forcedByUser;
    private ConsentInformation consentInfo;
    private ConsentForm consentForm;
    private ProgressDialog progressDialog;
    private final MainActivity activity;

    /**
     * The startup flag is consumed here. Only applyConsentState(true) turns it back on.
     */
    private ConsentManager(MainActivity activity) {
        this.activity = activity;
        final SharedPreferences prefs = activity.getSharedPreferences("speed-x", Context.MODE_PRIVATE);
        showConsentOnStartup = prefs.getBoolean("showConsentOnStartup", true);
        prefs.edit().putBoolean("showConsentOnStartup", false).apply();
    }

    /**
     * Each call creates a new dialog into the same field; hideProgress dismisses only the latest
     * one.
     */
    private void showProgress(String message) {
        if (isActivityAlive(activity)) {
            progressDialog = new ProgressDialog(activity);
            progressDialog.setTitle(message);
            progressDialog.setMessage(message);
            progressDialog.setCancelable(true);
            progressDialog.show();
        }
    }

    private void hideProgress() {
        if (isActivityAlive(activity)) {
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
                progressDialog = null;
            }
        }
    }

    /**
     * commit writes synchronously, unlike the apply calls elsewhere in this class.
     */
    private void savePersonalizedAds() {
        activity.getSharedPreferences("speed-x", Context.MODE_PRIVATE)
                .edit().putBoolean("personalizedAdsEnabled", personalizedAds).commit();
    }

    public static ConsentManager create(MainActivity activity) {
        log("create");

        ConsentManager consentManager = new ConsentManager(activity);
        consentManager.requestConsentInfo();

        return consentManager;
    }

    private boolean readAdsPreference(String key, boolean defaultValue) {
        return activity.getSharedPreferences("speed-x", Context.MODE_PRIVATE).getBoolean(key, defaultValue);
    }

    private void requestConsentInfo() {
        // Ensures only the first call registers an update listener.
        if (consentInfo != null) return;

        consentInfo = ConsentInformation.getInstance(activity);
        consentInfo.requestConsentInfoUpdate(new String[]{"pub-0000000000000000"}, new ConsentInfoUpdateListener() {
            @Override
            public void onConsentInfoUpdated(ConsentStatus consentStatus) {
                log("onConsentInfoUpdated: " + consentStatus);

                // While no form exists, the update only starts loading it, and the form listener
                // decides the outcome.
                if (consentForm == null) {
                    loadConsentForm();
                    return;
                }

                boolean isEeaOrUnknown = ConsentInformation.getInstance(activity).isRequestLocationInEeaOrUnknown();

                // NON_PERSONALIZED gives false and PERSONALIZED gives true. Any other status gives
                // true only outside the EEA; for example, UNKNOWN outside the EEA gives true.
                if (ConsentStatus.NON_PERSONALIZED == consentStatus) {
                    personalizedAds = false;
                } else {
                    personalizedAds = ConsentStatus.PERSONALIZED == consentStatus || !isEeaOrUnknown;
                }

                boolean current = readAdsPreference("personalizedAdsEnabled", false); // false - personalized ads off by default
                // Ads are re-initialised only when the choice changed or nothing has been applied
                // yet, which avoids repeated initAds calls.
                if (current != personalizedAds || !consentApplied) {
                    consentApplied = true;
                    savePersonalizedAds();
                    activity.initAds();
                }
            }

            @Override
            public void onFailedToUpdateConsentInfo(String reason) {
                log("onFailedToUpdateConsentInfo: " + reason);
                // Falls back to the stored or default choice and asks for the form again on the
                // next launch.
                applyConsentState(true);
            }
        });
    }

    private void loadConsentForm() {
        URL privacyUrl;
        try {
            privacyUrl = new URL("https://apps.example/p/privacy-policy.html");
        } catch (MalformedURLException e) {
            activity.showMessage("Something went wrong, please restart the app to try again", null);
            return;
        }
        consentForm = new ConsentForm.Builder(activity, privacyUrl).withListener(new ConsentFormListener() {
            @Override
            public void onConsentFormLoaded() {
                log("onConsentFormLoaded");
                hideProgress();

                // The form is shown only if the startup flag is set and the user is in or possibly
                // in the EEA, or asked for it. The flag is cleared so a later reload does not show
                // it again by itself.
                if (consentForm != null && showConsentOnStartup && (ConsentInformation.getInstance(activity).isRequestLocationInEeaOrUnknown() || forcedByUser)) {
                    showConsentOnStartup = false;
                    consentForm.show();
                } else
                    applyConsentState(false);
            }

            @Override
            public void onConsentFormOpened() {
                log("onConsentFormOpened");
            }

            @Override
            public void onConsentFormClosed(ConsentStatus consentStatus, Boolean userPrefersAdFree) {
                log("onConsentFormClosed: " + consentStatus);

                // Any closing status other than PERSONALIZED counts as non-personalized.
                boolean old = readAdsPreference("personalizedAdsEnabled", false); // false - personalized ads off by default

                // Get user's consent choice
                personalizedAds = ConsentStatus.PERSONALIZED == consentStatus;

                if (old != personalizedAds || !consentApplied) {
                    consentApplied = true;
                    savePersonalizedAds();

                    // The choice is written back to the consent SDK only when it changed or was
                    // not yet applied.
                    consentInfo.setConsentStatus(consentStatus);

                    activity.initAds();
                }
            }

            @Override
            public void onConsentFormError(String errorDescription) {
                log("onConsentFormError: " + errorDescription);
                hideProgress();

                // An error mentioning "EEA" or "unknown" is treated as consent not applying. The
                // state is applied without asking again next launch, and adsEligible is turned
                // off. The message appears only when the user opened the form. Other errors ask
                // again next launch and show a failure message.
                if (StringUtils.isNotBlank(errorDescription)
                        && (errorDescription.contains("EEA") || errorDescription.contains("unknown"))) {
                    applyConsentState(false);
                    adsEligible = false;
                    if (forcedByUser)
                        activity.showMessage("Not applicable", null);
                } else {
                    applyConsentState(true);
                    activity.showMessage("Failed to load consent form, please try again.", null);
                }
            }
        }).withPersonalizedAdsOption().withNonPersonalizedAdsOption().build();

        consentForm.load();
    }

    private boolean isActivityAlive(MainActivity activity) {
        final boolean hasAlive = activity != null && !activity.isFinishing();
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1
                ? hasAlive : hasAlive && !activity.isDestroyed();
    }

    private static void log(String message) {
        // Logging is disabled.
    }

    /**
     * A stored choice always wins. Without one, the default is personalized only where consent is
     * not required. For example, a user outside the EEA with no stored value gets true. Passing
     * true re-enables the form for the next launch.
     */
    private void applyConsentState(boolean showConsentOnStartupNextTime) {
        boolean consentRequired = ConsentInformation.getInstance(activity).isRequestLocationInEeaOrUnknown();
        log("ConsentRequired: " + consentRequired);
        // Without a stored choice, personalized ads default to on only when consent is not required
        personalizedAds = readAdsPreference("personalizedAdsEnabled", !consentRequired);
        savePersonalizedAds();
        activity.initAds();
        if (showConsentOnStartupNextTime)
            activity.getSharedPreferences("speed-x", Context.MODE_PRIVATE)
                    .edit().putBoolean("showConsentOnStartup", true).apply();
    }

    /**
     * forcedByUser lets onConsentFormLoaded show the form even outside the EEA. An existing form
     * is reloaded rather than rebuilt.
     */
    public void showConsentForm() {
        showProgress("Please wait");
        forcedByUser = true;
        showConsentOnStartup = true;

        if (consentForm == null)
            loadConsentForm();
        else
            consentForm.load();
    }

    public boolean isPersonalizedAds() {
        return personalizedAds;
    }

    /**
     * Turns false only after a consent form error naming the EEA or an unknown location.
     */
    public boolean isAdsEligible() {
        return adsEligible;
    }
}
