/*
 * Base activity with shared helpers: message and confirm dialogs, URL launching, package and
 * version lookup, saving a started flag across recreation, and a rate, update and more-apps prompt
 * flow. Confirm dialogs go through showConfirmDialog, which turns a button press into a Callback
 * carrying one boolean. The rate and update paths both end in openRateStore, which records the
 * pause time before leaving the app. maybeShowRatePrompt and showRatingPrompt share the
 * "dontshowagain" and "rateAttempt" values in default shared preferences, and every path reports
 * to its callback so callers can chain the next step.
 */
package net.brarenor.gputunernew;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.pm.PackageInfoCompat;
import androidx.preference.PreferenceManager;

public abstract class BaseActivity extends AppCompatActivity {
    /**
     * Only read by maybeShowRatePrompt; nothing in this class assigns it, so a subclass must set
     * it before that call.
     */
    long launchCount;
    long pauseTime;
    long versionCode;
    /**
     * Survives activity recreation through onSaveInstanceState and onRestoreInstanceState.
     */
    boolean started;
    String versionName;
    String packageName;
    /**
     * When non-blank, replaces the default store listing URL in openRateStore.
     */
    String rateUrl;
    /**
     * When non-blank, replaces the default developer page in showMoreApps.
     */
    String moreAppsUrl;
    String supportUrl;
    String storeUrl;

    /**
     * Writes the current wall-clock time to the private "speed-x" preferences under
     * "pause-time-x", which is the same file ConsentManager uses.
     */
    void savePauseTime() {
        getSharedPreferences("speed-x", Context.MODE_PRIVATE)
                .edit().putLong("pause-time-x", System.currentTimeMillis()).apply();
    }

    /**
     * A null listener leaves the OK button only closing the dialog.
     */
    final void showMessage(String message, DialogInterface.OnClickListener onClickListener) {
        new AlertDialog.Builder(this).setIcon(R.mipmap.ic_launcher).setMessage(message)
                .setNeutralButton("OK", onClickListener).setIcon(R.mipmap.ic_launcher).show();
    }

    /**
     * A failed start, for example when no app can handle the URI, shows a dialog instead of
     * letting the exception escape.
     */
    void openUrl(String url) {
        try {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
        } catch (Exception ex) {
            showMessage("Something went wrong. Please try again later.", null);
        }
    }

    /**
     * Activity.isDestroyed exists only from API 17, so older versions check isFinishing alone.
     */
    private static boolean isActivityAlive(BaseActivity activity) {
        final boolean hasAlive = activity != null && !activity.isFinishing();
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1
                ? hasAlive : hasAlive && !activity.isDestroyed();
    }

    /**
     * Dismisses only a dialog that is still showing, and only while the activity is alive, because
     * dismissing against a dead window can throw; any exception from dismiss is swallowed.
     */
    static void dismissDialog(ProgressDialog progressDialog, BaseActivity activity) {
        if (progressDialog != null && isActivityAlive(activity) && progressDialog.isShowing()) {
            try {
                progressDialog.dismiss();
            } catch (Exception ignored) {
            }
        }
    }

    /**
     * Unlike dismissDialog this has no isShowing check, because it is called from inside a button
     * click while the dialog is still up.
     */
    void dismissDialogSafely(DialogInterface dialog, BaseActivity activity) {
        if (dialog != null && isActivityAlive(activity)) {
            try {
                dialog.dismiss();
            } catch (Exception ignored) {
            }
        }
    }

    /**
     * If the lookup throws, versionCode becomes -1 and versionName becomes empty, so callers can
     * tell the version is unknown.
     */
    void loadPackageInfo() {
        packageName = getPackageName();
        PackageInfo packageInfo = null;
        try {
            packageInfo = getPackageManager().getPackageInfo(packageName, 0);
        } catch (Exception ignored) {
        }
        versionCode = packageInfo == null ? -1 : PackageInfoCompat.getLongVersionCode(packageInfo);
        versionName = packageInfo == null ? "" : packageInfo.versionName;
    }

    @SuppressWarnings("deprecation")
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // On the old API levels with this one manufacturer string, the menu key-down is consumed
        // so that onKeyUp alone handles it.
        if (keyCode == KeyEvent.KEYCODE_MENU && Build.VERSION.SDK_INT <= Build.VERSION_CODES.JELLY_BEAN
                && Build.MANUFACTURER.compareTo("LGE") == 0)
            return true;
        return super.onKeyDown(keyCode, event);
    }

    @SuppressWarnings("deprecation")
    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_MENU && Build.VERSION.SDK_INT <= Build.VERSION_CODES.JELLY_BEAN
                && Build.MANUFACTURER.compareTo("LGE") == 0) {
            // Opens the options menu by hand and consumes the key-up.
            openOptionsMenu();
            return true;
        }
        return super.onKeyUp(keyCode, event);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // A missing key reads as false.
        started = savedInstanceState.getBoolean("started");
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBoolean("started", started);
    }

    /**
     * Tries rateUrl, or the web listing built from the package name, first. The market: scheme is
     * tried only if that start throws. A second failure is only logged.
     */
    private void openRateStore() {
        savePauseTime();

        final String packageUrl = "https://play.google.com/store/apps/details?id=" + getPackageName();
        final String url = StringUtils.isNotBlank(rateUrl) ? rateUrl : packageUrl;
        boolean webFallback = false;
        try {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
        } catch (Exception e) {
            Log.e("MAbstractActivity", "Cannot start RATE activity");
            webFallback = true;
        }

        if (webFallback) {
            final String packageScheme = "market://details?id=" + getPackageName();
            try {
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(packageScheme)));
            } catch (Exception e) {
                Log.e("MAbstractActivity", "Cannot start RATE activity");
            }
        }
    }

    /**
     * The positive button passes true and the negative button passes false. Dismissing with back
     * or an outside touch calls neither, because no cancel listener is set.
     */
    private void showConfirmDialog(String title, String message, String positiveText, String negativeText, final Callback callback) {
        new AlertDialog.Builder(this).setIcon(R.mipmap.ic_launcher).setTitle(title)
                .setMessage(message)
                .setPositiveButton(positiveText, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dismissDialogSafely(dialog, BaseActivity.this);
                        if (callback != null)
                            callback.onResult(true);
                    }
                })
                .setNegativeButton(negativeText, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dismissDialogSafely(dialog, BaseActivity.this);
                        if (callback != null)
                            callback.onResult(false);
                    }
                }).show();
    }

    /**
     * Only every third launch from the third onward qualifies: launchCount 5 gives 5 % 3 = 2 and
     * returns false, while 6 goes on. Each qualifying launch increments the stored rateAttempt. On
     * the fourth one, for example launch 12, rateAttempt becomes 4 and "dontshowagain" is set for
     * good. Returns true only when the dialog is shown; every skipped path passes false to the
     * callback.
     */
    boolean maybeShowRatePrompt(Callback callback) {
        if (launchCount < 3) {
            if (callback != null) callback.onResult(false);
            return false;
        }

        if (launchCount % 3 != 0) {
            if (callback != null) callback.onResult(false);
            return false;
        }

        final SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(this);
        boolean dontShowAgain = sharedPrefs.getBoolean("dontshowagain", false);

        long rateAttempt = sharedPrefs.getLong("rateAttempt", 0);
        rateAttempt++;
        sharedPrefs.edit().putLong("rateAttempt", rateAttempt).apply();

        if (rateAttempt > 3) {
            dontShowAgain = true;
            sharedPrefs.edit().putBoolean("dontshowagain", true).apply();
        }

        if (dontShowAgain) {
            if (callback != null) callback.onResult(false);
            return false;
        }

        showRatingPrompt("If you like this app please take a moment to rate it. Thank you for your support.", callback);

        return true;
    }

    /**
     * A blank message skips the dialog and goes straight to the store. After the dialog the
     * callback gets true whether the user rated or declined. Only choosing to rate sets
     * "dontshowagain".
     */
    void showRatingPrompt(String ratingPromptMessage, final Callback callback) {
        if (StringUtils.isNotBlank(ratingPromptMessage)) {
            showConfirmDialog("App Rating", ratingPromptMessage, "Rate me", "No, thanks",
                    new Callback() {
                        @Override
                        public void onResult(Object... objects) {
                            final boolean rate = (boolean) objects[0];
                            if (rate) {
                                PreferenceManager.getDefaultSharedPreferences(BaseActivity.this).edit().putBoolean("dontshowagain", true).apply();
                                openRateStore();
                            }
                            if (callback != null)
                                callback.onResult(true);
                        }
                    });
        } else {
            PreferenceManager.getDefaultSharedPreferences(BaseActivity.this).edit().putBoolean("dontshowagain", true).apply();
            openRateStore();
            if (callback != null) callback.onResult(true);
        }
    }

    /**
     * Sends the user to the same store listing as rating, and passes the user's choice on to the
     * callback.
     */
    void showUpdatePrompt(final Callback callback) {
        showConfirmDialog("App Update",
                "You are running an older version of this app. Newer version is available, would you like to upgrade?",
                "Update", "No, thanks", new Callback() {
                    @Override
                    public void onResult(Object... objects) {
                        final boolean upgrademe = (boolean) objects[0];
                        if (upgrademe) {
                            openRateStore();
                        }
                        if (callback != null)
                            callback.onResult(upgrademe);
                    }
                });
    }

    /**
     * A blank confirmMessage opens the page at once and reports true. Otherwise the callback gets
     * the user's choice, even if the page then fails to open.
     */
    void showMoreApps(String confirmMessage, final Callback callback) {
        final String url = StringUtils.isNotBlank(moreAppsUrl) ? moreAppsUrl : "https://play.google.com/store/apps/developer?id=ExampleDeveloper";
        if (StringUtils.isNotBlank(confirmMessage)) {
            showConfirmDialog("More Apps", confirmMessage, "Yes", "No, thanks", new Callback() {
                @Override
                public void onResult(Object... objects) {
                    final boolean loadMoreApps = (boolean) objects[0];
                    if (loadMoreApps) {
                        try {
                            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                        } catch (Exception e) {
                            Log.e("MAbstractActivity", "Cannot start ACTION_VIEW for: " + url);
                        }
                    }

                    if (callback != null)
                        callback.onResult(loadMoreApps);
                }
            });
        } else {
            try {
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
            } catch (Exception e) {
                Log.e("MAbstractActivity", "Cannot start ACTION_VIEW for: " + url);
            }
            if (callback != null) callback.onResult(true);
        }
    }

    protected void showToast(final String message, final int duration) {
        Toast.makeText(this, message, duration).show();
    }
}
