/*
 * Opens PromoBonusActivity for a number logged in through Screens.logIn against a fresh
 * OperatorBackend, and checks the two ways out. Redeeming needs a confirmation dialog, which is
 * found by its message text through Subscriber.dialogWith. After redeeming, the activity finishes
 * with RESULT_OK, and the backend's balance shows the bonus. Closing finishes with RESULT_OK and
 * leaves the number eligible. A number whose bonus is already redeemed sees the server's error,
 * and the screen stays open.
 */
package com.dallerel.friendi.promo;

import android.app.Activity;
import android.content.DialogInterface;

import com.dallerel.friendi.R;
import com.dallerel.friendi.Screens;
import com.dallerel.friendi.home.friendi.Subscriber;
import com.dallerel.friendi.network.NetworkManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import backend.OperatorBackend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The login bonus screen the dashboard opens for an eligible number. */
@RunWith(RobolectricTestRunner.class)
public class PromoBonusActivityTest {

    private OperatorBackend backend;

    @Before
    public void setUp() {
        backend = Screens.startBackend();
        // 91234567 is eligible for the bonus; the last test switches to another number itself.
        Screens.logIn("91234567");
    }

    @After
    public void tearDown() {
        backend.stop();
    }

    @Test
    public void redeemAddsTheBonusAndReturns() {
        Activity bonus = Robolectric.buildActivity(PromoBonusActivity.class).setup().get();
        bonus.findViewById(R.id.redeemButton).performClick();
        Subscriber.dialogWith(bonus.getString(R.string.scr_2_1_4_1_message_dialog)).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The confirm click finishes the activity through the main looper, so the looper is idled
        // before checking isFinishing.
        ShadowLooper.idleMainLooper();
        assertTrue(bonus.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(bonus).getResultCode());
        // The bonus appears in the balance's app bonus data field, which the backend reports as
        // "10 MB".
        assertEquals("10 MB", NetworkManager.instance.api.getBalance().toBlocking().first().getData().getAppBonusData());
    }

    @Test
    public void closeReturnsWithoutRedeeming() {
        Activity bonus = Robolectric.buildActivity(PromoBonusActivity.class).setup().get();
        bonus.findViewById(R.id.close).performClick();
        assertTrue(bonus.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(bonus).getResultCode());
        // still eligible: the call answers without an error
        NetworkManager.instance.api.isPromoEligible(3).toBlocking().first();
    }

    @Test
    public void bonusAlreadyRedeemedShowsTheServersErrorAndStays() {
        // This replaces the session from setUp, so the activity is built for 91234568.
        Screens.logIn("91234568");
        Activity bonus = Robolectric.buildActivity(PromoBonusActivity.class).setup().get();
        bonus.findViewById(R.id.redeemButton).performClick();
        // The error text comes from the server's answer and is matched against every dialog's
        // texts through Screens.dialogTexts.
        Screens.waitUntil("the error", () -> Screens.dialogTexts().contains("The login bonus has already been redeemed"));
        assertFalse(bonus.isFinishing());
    }
}
