/*
 * Exercises MessageService in two ways: a new FCM token is stored and posted to the backend, and a
 * data message becomes notification 0 whose tap opens the screen its Type names. setUp starts the
 * backend, chooses English and logs in before the service is created, so pushes are handled for a
 * logged-in user unless a test logs out first. push builds the message, checks the notification's
 * title and text, and returns the intents its PendingIntent holds, with the shown screen last.
 */
package com.dallerel.friendi.gcm;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.dallerel.friendi.FriendiApp;
import com.dallerel.friendi.Screens;
import com.dallerel.friendi.about.AboutAppActivity;
import com.dallerel.friendi.home.friendi.HomeFriendiActivity;
import com.dallerel.friendi.home.friendi.bundles.activebundles.ActiveBundlesActivity;
import com.dallerel.friendi.home.friendi.plans.AvailableAdOnsActivity;
import com.dallerel.friendi.login.LoginActivity;
import com.dallerel.friendi.network.model.DashboardBundleCategory;
import com.dallerel.friendi.recharge.RechargeMainActivity;
import com.dallerel.friendi.transfer.CreditTransferActivity;
import com.dallerel.friendi.util.UserManager;
import com.google.firebase.messaging.RemoteMessage;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.util.List;

import backend.OperatorBackend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Push: the device token goes to the backend, and a data message becomes a notification opening its screen. */
@RunWith(RobolectricTestRunner.class)
public class MessageServiceTest {

    /**
     * Extra key under which pushes routed to HomeFriendiActivity carry the section to open, per
     * the table in eachPushTypeOpensItsScreen.
     */
    private static final String PUSH = "com.dallerel.friendi.intent_push_name";

    private OperatorBackend backend;
    private MessageService service;

    @Before
    public void setUp() {
        backend = Screens.startBackend();
        UserManager.get().selectedLang("en");
        Screens.logIn("91234567");
        service = Robolectric.setupService(MessageService.class);
    }

    @After
    public void stopBackend() {
        backend.stop();
    }

    /** Sends a push of that type and returns the intents its notification's tap starts, the shown one last. */
    private List<Intent> push(String type) {
        Bundle data = new Bundle();
        // The payload is one JSON string under the data key, holding Title, Content and Type.
        data.putString("data", "{\"Title\":\"Hello\",\"Content\":\"Your offer\",\"Type\":\"" + type + "\"}");
        service.onMessageReceived(new RemoteMessage(data));
        Notification shown = shadowOf((NotificationManager) service.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(0);
        assertEquals("Hello", shown.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Your offer", shown.extras.getString(Notification.EXTRA_TEXT));
        PendingIntent tap = shown.contentIntent;
        // A PendingIntent built from a stack of intents saves them as an array, while a single
        // intent is saved alone. Both cases become a list whose last item is the screen the user
        // sees.
        return shadowOf(tap).getSavedIntents() == null ? java.util.Collections.singletonList(shadowOf(tap).getSavedIntent())
                : java.util.Arrays.asList(shadowOf(tap).getSavedIntents());
    }

    private static Intent last(List<Intent> intents) {
        return intents.get(intents.size() - 1);
    }

    @Test
    public void newTokenIsKeptAndSentToTheBackend() {
        service.onNewToken("token-1");
        assertEquals("token-1", FriendiApp.getFcmID(Screens.context()));
        // The network layer logs each answer under this tag. The wait ends at the first entry, and
        // its text must show code 200 for the devices call.
        Screens.waitUntil("the devices answer", () -> !ShadowLog.getLogsForTag("Response %s").isEmpty());
        String answer = ShadowLog.getLogsForTag("Response %s").get(0).msg;
        assertTrue(answer, answer.contains("code=200") && answer.contains("/devices"));
    }

    @Test
    public void creditTransferPushOpensTheLocalTabOverHome() {
        List<Intent> intents = push("LCT");
        // Two intents: home below, with credit transfer on top opened at tab 0.
        assertEquals(2, intents.size());
        assertEquals(HomeFriendiActivity.class.getName(), intents.get(0).getComponent().getClassName());
        assertEquals(CreditTransferActivity.class.getName(), last(intents).getComponent().getClassName());
        assertEquals(0, last(intents).getIntExtra("com.dallerel.friendi.intent_CT_SELECTED", -1));
    }

    @Test
    public void eachPushTypeOpensItsScreen() {
        // Each row holds the Type, the expected screen, the extra key and its expected value; a
        // null key checks only the screen. The Unknown row shows that an unlisted type falls back
        // to home.
        Object[][] targets = {
                {"WhatYouHave-Data", ActiveBundlesActivity.class, "category", DashboardBundleCategory.Category.DATA},
                {"WhatYouHave-Calls", ActiveBundlesActivity.class, "category", DashboardBundleCategory.Category.CALLS},
                {"WhatYouHave-Intlcalls", ActiveBundlesActivity.class, "category", DashboardBundleCategory.Category.INT_CALLS},
                {"Services", HomeFriendiActivity.class, PUSH, "com.dallerel.friendi.intent_SERVICES"},
                {"PlansAndRates-Calls", HomeFriendiActivity.class, PUSH, "com.dallerel.friendi.intent_PAR_CALLS"},
                {"PlansAndRates-Data", HomeFriendiActivity.class, PUSH, "com.dallerel.friendi.intent_PAR_DATA"},
                {"Help", HomeFriendiActivity.class, PUSH, "com.dallerel.friendi.intent_HELP"},
                {"LatestOffers", HomeFriendiActivity.class, PUSH, "com.dallerel.friendi.intent_OFFERS"},
                {"History", HomeFriendiActivity.class, PUSH, "com.dallerel.friendi.intent_HISTORY"},
                {"Settings", HomeFriendiActivity.class, PUSH, "com.dallerel.friendi.intent_RECHARGE_SETTINGS"},
                {"PromoCode", HomeFriendiActivity.class, PUSH, "com.dallerel.friendi.intent_PROMO"},
                {"AboutTheApp", AboutAppActivity.class, null, null},
                {"ICT", CreditTransferActivity.class, "com.dallerel.friendi.intent_CT_SELECTED", 1},
                {"DebitCard", RechargeMainActivity.class, "com.dallerel.friendi.intent_RECHARGE_SELECTED", 0},
                {"CreditCard", RechargeMainActivity.class, "com.dallerel.friendi.intent_RECHARGE_SELECTED", 1},
                {"AddOns", AvailableAdOnsActivity.class, null, null},
                {"Unknown", HomeFriendiActivity.class, null, null},
        };
        for (Object[] target : targets) {
            Intent opened = last(push((String) target[0]));
            assertEquals((String) target[0], ((Class<?>) target[1]).getName(), opened.getComponent().getClassName());
            if (target[2] != null) {
                // An intent with no extras counts as a null value here.
                assertEquals((String) target[0], target[3], opened.getExtras() == null ? null : opened.getExtras().get((String) target[2]));
            }
        }
        // The first intent of a Services push must carry the from-push flag under exactly this
        // key.
        assertTrue(push("Services").get(0).getBooleanExtra("com.dallerel.friendi..intent_from_push", false));
    }

    @Test
    public void pushWhileLoggedOutOpensLogin() {
        // With the login removed, an LCT push opens login instead of credit transfer.
        UserManager.get().deleteLoginResponse();
        assertEquals(LoginActivity.class.getName(), last(push("LCT")).getComponent().getClassName());
    }
}
