/*
 * Runs the remove-ads purchase through the menu in five cases: unpaid, paid, pending, before
 * billing is ready, and a purchase found at start. BillingClient posts its answers to the main
 * looper, so each flow needs Host.idle() before its result shows.
 */
package net.brarenor.gputunernew;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.Purchase;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BillingTest {
    @After
    public void emptyStore() {
        // The purchase store in BillingClient is static, so without this a purchase set by one
        // test would leak into the next.
        BillingClient.setTestPurchase(null, 0);
    }

    @Test
    public void unpaidPurchaseFailsAndAdsStay() {
        final MainActivity activity = Host.start();

        Host.menu(activity, "Remove ads");
        Host.idle();

        assertEquals("Failed to make a payment, please try again.", Host.message());
        assertTrue(Host.adsShown(activity));
    }

    @Test
    public void purchaseRemovesAdsThanksWithOrderIdAndIsConsumed() {
        final MainActivity activity = Host.start();
        BillingClient.setTestPurchase("GPA.1234", Purchase.PurchaseState.PURCHASED);

        Host.menu(activity, "Remove ads");
        Host.idle();

        assertFalse(Host.adsShown(activity));
        assertFalse(Host.speedX().getBoolean("adsEnabled", true));
        assertEquals("GPA.1234", Host.speedX().getString("orderId", null));
        assertTrue(Host.message().endsWith("\n\nGPA.1234"));
        // An empty query proves the purchase was consumed, since consumeAsync drops it from the
        // store by its token.
        assertTrue(BillingClient.newBuilder(activity).build().queryPurchases("inapp").getPurchasesList().isEmpty());
        // A fresh start still hides ads because adsEnabled false stays stored, even with no
        // purchase left to restore.
        assertFalse(Host.adsShown(Host.start()));
    }

    @Test
    public void pendingPurchaseIsNotCompleted() {
        final MainActivity activity = Host.start();
        BillingClient.setTestPurchase("GPA.1234", Purchase.PurchaseState.PENDING);

        Host.menu(activity, "Remove ads");
        Host.idle();

        assertEquals("Payment not completed (pending)", Host.message());
        assertTrue(Host.adsShown(activity));
    }

    @Test
    public void purchaseBeforeBillingIsReadyIsRefused() {
        // Built without idling, so the posted connection answer has not arrived and billing is not
        // ready yet.
        final MainActivity activity = Robolectric.buildActivity(MainActivity.class).create().start().resume().get();

        Host.menu(activity, "Remove ads");

        assertTrue(Host.message().startsWith("Billing service is not available."));
    }

    @Test
    public void startRestoresAPurchase() {
        // Set before start, so the purchase check made during startup finds it.
        BillingClient.setTestPurchase("GPA.5678", Purchase.PurchaseState.PURCHASED);

        final MainActivity activity = Host.start();

        assertFalse(Host.adsShown(activity));
        assertEquals("GPA.5678", Host.speedX().getString("orderId", null));
    }
}
