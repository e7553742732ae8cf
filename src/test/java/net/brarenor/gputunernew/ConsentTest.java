/*
 * Checks the ad-consent flow against ConsentInformation and ConsentForm, which take the region
 * from the default locale. The "de-rDE" qualifier puts a test in the EEA; Robolectric's default
 * en-US does not. The choice is read back from the "personalizedAdsEnabled" flag in "speed-x" and
 * from the ad slot's label.
 */
package net.brarenor.gputunernew;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.DialogInterface;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class ConsentTest {
    @Test
    @Config(qualifiers = "de-rDE")
    public void inEeaFirstStartAsksOnceAndAppliesTheChoice() {
        final MainActivity activity = Host.start();
        assertEquals("Ad consent", shadowOf(Host.dialog()).getTitle().toString());

        // The negative button is the non-personalized choice of the consent form.
        Host.tap(DialogInterface.BUTTON_NEGATIVE);
        assertFalse(Host.speedX().getBoolean("personalizedAdsEnabled", true));
        assertEquals("Ad (non-personalized)", Host.adSlot(activity).getText().toString());

        final MainActivity next = Host.start();
        // Shown dialogs add up over the whole test, so 1 means the second start asked nothing and
        // reused the stored choice.
        assertEquals(1, ShadowDialog.getShownDialogs().size());
        assertEquals("Ad (non-personalized)", Host.adSlot(next).getText().toString());
    }

    @Test
    public void outsideEeaNoFormAndPersonalizedAds() {
        final MainActivity activity = Host.start();

        assertTrue(ShadowDialog.getShownDialogs().isEmpty());
        assertTrue(Host.speedX().getBoolean("personalizedAdsEnabled", false));
        assertEquals("Ad (personalized)", Host.adSlot(activity).getText().toString());
        assertFalse(activity.consentManager.isAdsEligible());
    }

    @Test
    @Config(qualifiers = "de-rDE")
    public void privacySettingsWaitsThenShowsFormAndAppliesNewChoice() {
        final MainActivity activity = Host.start();
        Host.tap(DialogInterface.BUTTON_NEGATIVE);

        Host.menu(activity, "Privacy settings");
        // Taken before idling, while a progress dialog is up and the posted consent answer is
        // still pending.
        final Dialog progress = ShadowDialog.getLatestDialog();
        assertEquals("Please wait", shadowOf(progress).getTitle().toString());
        Host.idle();

        assertFalse(progress.isShowing());
        assertEquals("Ad consent", shadowOf(Host.dialog()).getTitle().toString());
        Host.tap(DialogInterface.BUTTON_POSITIVE);
        assertTrue(Host.speedX().getBoolean("personalizedAdsEnabled", false));
        assertEquals("Ad (personalized)", Host.adSlot(activity).getText().toString());
    }

    @Test
    public void privacySettingsOutsideEeaIsNotApplicable() {
        final MainActivity activity = Host.start();

        Host.menu(activity, "Privacy settings");
        Host.idle();

        // Outside the EEA, ConsentForm.load() reports an error, and that error ends in this
        // message.
        assertEquals("Not applicable", Host.message());
    }
}
