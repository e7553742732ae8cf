/*
 * Checks one start end to end, and that recreating the activity, as a rotation does, neither
 * counts a launch nor shows a prompt a second time.
 */
package net.brarenor.gputunernew;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.Menu;

import androidx.appcompat.widget.Toolbar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class StartTest {
    @Test
    public void startOpensScreenWithMenuCountsLaunchAndShowsAds() {
        final MainActivity activity = Host.start();

        assertEquals("net.brarenor.gputunernew", activity.packageName);
        assertEquals(1, Host.speedX().getLong("launch-count-x", 0));
        assertTrue(Host.adsShown(activity));
        // The options menu lands in the AppCompat action bar, a Toolbar, so its items can be read
        // there.
        final Menu menu = ((Toolbar) activity.findViewById(androidx.appcompat.R.id.action_bar)).getMenu();
        assertEquals(4, menu.size());
        assertEquals("Remove ads", menu.getItem(0).getTitle().toString());
    }

    @Test
    public void rotationCountsNoSecondLaunchAndNoSecondPrompt() {
        // Preset 2 makes the first start count 3, which shows the rating prompt: one dialog.
        Host.speedX().edit().putLong("launch-count-x", 2).apply();
        final ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        assertEquals(1, ShadowDialog.getShownDialogs().size());

        controller.recreate();
        Host.idle();

        // The recreated instance is already started, so its resume adds nothing; the count and the
        // dialog total stay put.
        assertTrue(controller.get().started);
        assertEquals(3, Host.speedX().getLong("launch-count-x", 0));
        assertEquals(1, ShadowDialog.getShownDialogs().size());
    }
}
