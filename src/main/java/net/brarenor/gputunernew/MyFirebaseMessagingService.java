/*
 * Saves each new messaging token to default preferences, creating a random device id the first
 * time; blank tokens are ignored.
 */
package net.brarenor.gputunernew;

import android.content.SharedPreferences;

import androidx.preference.PreferenceManager;

import com.google.firebase.messaging.FirebaseMessagingService;

import java.util.UUID;

public class MyFirebaseMessagingService extends FirebaseMessagingService {
    @Override
    public void onNewToken(String token) {
        if (StringUtils.isBlank(token)) return;
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        final String deviceId = prefs.getString("deviceId", "");
        final SharedPreferences.Editor edit = prefs.edit();
        // The device id is generated once and then kept, so later token refreshes reuse it.
        if (deviceId == null || deviceId.isEmpty())
            edit.putString("deviceId", UUID.randomUUID().toString());
        edit.putString("token", token);
        edit.apply();
    }
}
