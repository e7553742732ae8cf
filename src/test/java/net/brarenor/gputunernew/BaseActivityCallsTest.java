/*
 * Drives helpers that MainActivity inherits from BaseActivity: the update prompt with either
 * answer, opening a link that no installed app can handle, and a toast.
 */
package net.brarenor.gputunernew;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.widget.Toast;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class BaseActivityCallsTest {
    @Test
    public void updatePromptOpensStoreOnUpdateAndPassesTheAnswer() {
        final MainActivity activity = Host.start();
        final List<Object> answers = new ArrayList<>();
        final Callback callback = new Callback() {
            @Override
            public void onResult(Object... arg) {
                // Keeps each answer's first argument so both runs can be checked in order:
                // updating gives true, declining gives false.
                answers.add(arg[0]);
            }
        };

        activity.showUpdatePrompt(callback);
        Host.tap(DialogInterface.BUTTON_POSITIVE);
        assertEquals("https://play.google.com/store/apps/details?id=net.brarenor.gputunernew",
                shadowOf(activity).getNextStartedActivity().getDataString());

        activity.showUpdatePrompt(callback);
        Host.tap(DialogInterface.BUTTON_NEGATIVE);
        // Declining starts nothing, because getNextStartedActivity above already took the positive
        // tap's intent.
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertEquals(List.of(true, false), answers);
    }

    @Test
    public void openUrlWithNoAppToOpenItShowsError() {
        final MainActivity activity = Host.start();
        // Makes Robolectric throw ActivityNotFoundException when no activity resolves a started
        // intent, so openUrl has to catch it and show its error dialog.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);

        activity.openUrl("https://apps.example/");

        assertEquals("Something went wrong. Please try again later.", Host.message());
    }

    @Test
    public void toastShowsItsText() {
        Host.start().showToast("Saved", Toast.LENGTH_SHORT);

        assertEquals("Saved", ShadowToast.getTextOfLatestToast());
    }
}
