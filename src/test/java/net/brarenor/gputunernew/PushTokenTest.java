/*
 * Feeds tokens to the push service and reads the default shared preferences. A blank token stores
 * nothing, and the first real token creates a deviceId. Later tokens replace the token but keep
 * that id.
 */
package net.brarenor.gputunernew;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.SharedPreferences;

import androidx.preference.PreferenceManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PushTokenTest {
    @Test
    public void newTokenIsStoredWithOneDeviceIdAndBlankTokenChangesNothing() {
        final MyFirebaseMessagingService service = Robolectric.buildService(MyFirebaseMessagingService.class).create().get();
        final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());

        service.onNewToken(" ");
        assertFalse(prefs.contains("deviceId"));

        service.onNewToken("first");
        final String deviceId = prefs.getString("deviceId", "");
        assertFalse(deviceId.isEmpty());

        service.onNewToken("second");
        // An empty token is ignored like the blank one, so "second" stays and deviceId is still
        // the one made for "first".
        service.onNewToken("");
        assertEquals("second", prefs.getString("token", null));
        assertEquals(deviceId, prefs.getString("deviceId", null));
    }
}
