/*
 * Helpers shared by the tests. start() runs a whole activity lifecycle and then drains the main
 * looper, so answers posted during startup arrive before the test looks; tap() drains it too.
 * dialog(), message() and tap() always act on the latest AlertDialog, so they see whatever was
 * shown last.
 */
package net.brarenor.gputunernew;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowAlertDialog;

/** Plays the host and the user for the tests: starts the app, taps its menu and dialogs, reads what it shows and stores. */
final class Host {
    static MainActivity start() {
        final MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
        return activity;
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void menu(MainActivity activity, String title) {
        final RoboMenu menu = new RoboMenu(activity);
        activity.onCreateOptionsMenu(menu);
        // Sent through onMenuItemSelected as the options panel, which reaches
        // onOptionsItemSelected. The title must match a title added in onCreateOptionsMenu
        // exactly.
        activity.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, menu.findMenuItem(title));
    }

    static AlertDialog dialog() {
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    static String message() {
        return shadowOf(dialog()).getMessage().toString();
    }

    static void tap(int button) {
        dialog().getButton(button).performClick();
        idle();
    }

    static TextView adSlot(MainActivity activity) {
        return activity.findViewById(R.id.ad_slot);
    }

    static boolean adsShown(MainActivity activity) {
        return adSlot(activity).getVisibility() == View.VISIBLE;
    }

    static SharedPreferences speedX() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("speed-x", Context.MODE_PRIVATE);
    }
}
