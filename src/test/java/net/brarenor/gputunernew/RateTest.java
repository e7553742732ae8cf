/*
 * Checks the rating prompt. Launch counts live in "speed-x", while the prompt's flags
 * "dontshowagain" and "rateAttempt" live in the default preferences. Each Host.start() counts one
 * launch, so presetting the count picks which start is tested.
 */
package net.brarenor.gputunernew;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;

import androidx.preference.PreferenceManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class RateTest {
    private static final String STORE_PAGE = "https://play.google.com/store/apps/details?id=net.brarenor.gputunernew";

    private static SharedPreferences defaults() {
        return PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
    }

    private static String nextStartedUrl(MainActivity activity) {
        // Pops the next started intent, so each call checks a new one, and it must be a view
        // intent.
        final Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        return intent.getDataString();
    }

    @Test
    public void thirdStartPromptsAndRateMeOpensStorePage() {
        Host.start();
        Host.start();
        // Counts 1 and 2 show nothing; the third start, at count 3, is the first to prompt.
        assertTrue(ShadowDialog.getShownDialogs().isEmpty());

        final MainActivity activity = Host.start();
        assertEquals("App Rating", shadowOf(Host.dialog()).getTitle().toString());
        Host.tap(DialogInterface.BUTTON_POSITIVE);

        assertEquals(STORE_PAGE, nextStartedUrl(activity));
        assertTrue(defaults().getBoolean("dontshowagain", false));
        assertTrue(Host.speedX().getLong("pause-time-x", 0) > 0);
    }

    @Test
    public void noThanksOnlyCloses() {
        // Preset 5 makes this start count 6, which prompts, as the tap below needs a dialog.
        Host.speedX().edit().putLong("launch-count-x", 5).apply();
        final MainActivity activity = Host.start();

        Host.tap(DialogInterface.BUTTON_NEGATIVE);

        assertFalse(Host.dialog().isShowing());
        assertNull(shadowOf(activity).getNextStartedActivity());
        // Declining leaves the flag clear, so the prompt may come again.
        assertFalse(defaults().getBoolean("dontshowagain", false));
    }

    @Test
    public void noPromptAfterThreeAttempts() {
        Host.speedX().edit().putLong("launch-count-x", 11).apply();
        // With count 12 and three attempts used, no prompt shows and dontshowagain gets set.
        defaults().edit().putLong("rateAttempt", 3).apply();

        Host.start();

        assertTrue(ShadowDialog.getShownDialogs().isEmpty());
        assertTrue(defaults().getBoolean("dontshowagain", false));
    }

    @Test
    public void menuOpensStorePageAndDeveloperPageAtOnce() {
        final MainActivity activity = Host.start();

        // From the menu both pages open straight away, with no dialog in between.
        Host.menu(activity, "Rate app");
        assertEquals(STORE_PAGE, nextStartedUrl(activity));

        Host.menu(activity, "More apps");
        assertEquals("https://play.google.com/store/apps/developer?id=ExampleDeveloper", nextStartedUrl(activity));
        assertTrue(ShadowDialog.getShownDialogs().isEmpty());
    }
}
