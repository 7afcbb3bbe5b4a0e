/*
 * Handles Firebase Cloud Messaging events. onNewToken saves each new registration token and posts
 * it to the backend. onMessageReceived parses the JSON under the "data" key into a
 * PushNotification and posts one system notification. getIntent maps the notification's push type
 * to the PendingIntent that a tap opens. It sends logged-out users to login, and for detail
 * screens it builds a back stack through the home screen. Every notification is posted with id 0,
 * so a new push replaces any earlier one still in the tray.
 */
package com.dallerel.friendi.gcm;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.RingtoneManager;
import android.net.Uri;
import android.util.Log;

import androidx.core.app.NotificationCompat;
import androidx.core.app.TaskStackBuilder;

import com.dallerel.friendi.FriendiApp;
import com.dallerel.friendi.R;
import com.dallerel.friendi.about.AboutAppActivity;
import com.dallerel.friendi.home.friendi.HomeFriendiActivity;
import com.dallerel.friendi.home.friendi.bundles.activebundles.ActiveBundlesActivity;
import com.dallerel.friendi.home.friendi.plans.AvailableAdOnsActivity;
import com.dallerel.friendi.login.LoginActivity;
import com.dallerel.friendi.network.NetworkManager;
import com.dallerel.friendi.network.model.DashboardBundleCategory;
import com.dallerel.friendi.network.response.PushNotification;
import com.dallerel.friendi.recharge.RechargeMainActivity;
import com.dallerel.friendi.transfer.CreditTransferActivity;
import com.dallerel.friendi.util.UserManager;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.google.gson.Gson;

import java.io.IOException;

import rx.android.schedulers.AndroidSchedulers;

public class MessageService extends FirebaseMessagingService {

    private static final String TAG = "FirebaseMessageService";
    Bitmap bitmap;

    @Override
    public void onNewToken(String token) {
        // Any exception thrown while sending the token or subscribing is caught and dropped, so a
        // token refresh cannot crash the service. Errors from the network call itself arrive
        // later, in sendTokenToApi's subscriber.
        try {
            sendTokenToApi(token);
            subscribeToGlobalTopic();
        } catch (Exception e) {
        }
    }

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        // Only data messages are handled. A message with an empty data map posts nothing, and the
        // payload is expected as a JSON string under the key "data".
        if (remoteMessage.getData().size() > 0) {
            String messageData = remoteMessage.getData().get("data");
            // Parsing, intent building and posting share one try block. Malformed JSON, or any
            // other exception on the way, is logged under "Push" and no notification is shown.
            try {
                PushNotification pushNotification = new Gson().fromJson(messageData, PushNotification.class);
                // The tap target is resolved before the builder because the builder takes it
                // through setContentIntent.
                PendingIntent pendingIntent = getIntent(pushNotification);

                Uri soundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
                // setAutoCancel removes the notification once tapped. BigTextStyle lets long
                // content expand past the single collapsed line.
                NotificationCompat.Builder notificationBuilder =
                        new NotificationCompat.Builder(this)
                                .setSmallIcon(R.drawable.ic_launcher)
                                .setContentTitle(pushNotification.getTitle())
                                .setContentText(pushNotification.getContent())
                                .setAutoCancel(true)
                                .setSound(soundUri)
                                .setStyle(new NotificationCompat.BigTextStyle()
                                        .bigText(pushNotification.getContent()))
                                .setContentIntent(pendingIntent);

                NotificationManager notificationManager =
                        (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
                // The constant id 0 makes each push overwrite the previous notification rather
                // than stack beside it.
                notificationManager.notify(0, notificationBuilder.build());
            } catch (Exception e) {
                Log.d("Push", "Failed to parse");
            }

        }
    }

    /**
     * Every branch uses request code 0 with FLAG_UPDATE_CURRENT. PendingIntents whose intents
     * differ only in extras, such as the several home-screen ones, therefore share one slot, and
     * the newest extras overwrite the old ones. defaultPending is built up front but is returned
     * only by the default branch.
     */
    private PendingIntent getIntent(PushNotification pushNotification) {
        Intent defaultIntent = new Intent(this, HomeFriendiActivity.class);
        // CLEAR_TOP means that if the home screen is already in the task, the activities above it
        // are finished rather than a second copy being stacked.
        defaultIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        PendingIntent defaultPending = PendingIntent.getActivity(this, 0, defaultIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        TaskStackBuilder stackBuilder = TaskStackBuilder.create(this);
        // The login check comes before the push type is read, so a logged-out user always gets the
        // login screen whatever the push asked for.
        if (!UserManager.get().isUserLoggedIn()) {
            Intent loginIntent = new Intent(this, LoginActivity.class);
            return PendingIntent.getActivity(this, 0, loginIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        }
        String pushType = pushNotification.getPushType();
        // Push types are matched exactly and case-sensitively. Any string not listed below falls
        // through to default and opens the home screen.
        switch (pushType) {
            // The three WhatYouHave cases open the same active-bundles screen and differ only in
            // the category extra: DATA, CALLS or INT_CALLS.
            case "WhatYouHave-Data": {
                Intent intent = new Intent(this, ActiveBundlesActivity.class)
                        .putExtra("category", DashboardBundleCategory.Category.DATA);
                // addParentStack pulls in the parent chain the manifest declares for
                // ActiveBundlesActivity (the home screen), giving Back a path out of the bundles
                // screen.
                stackBuilder.addParentStack(ActiveBundlesActivity.class);
                stackBuilder.addNextIntent(intent);
                return stackBuilder.getPendingIntent(0, PendingIntent.FLAG_UPDATE_CURRENT);
            }
            case "WhatYouHave-Calls": {
                Intent intent = new Intent(this, ActiveBundlesActivity.class)
                        .putExtra("category", DashboardBundleCategory.Category.CALLS);
                stackBuilder.addParentStack(ActiveBundlesActivity.class);
                stackBuilder.addNextIntent(intent);
                return stackBuilder.getPendingIntent(0, PendingIntent.FLAG_UPDATE_CURRENT);
            }
            case "WhatYouHave-Intlcalls": {
                Intent intent = new Intent(this, ActiveBundlesActivity.class)
                        .putExtra("category", DashboardBundleCategory.Category.INT_CALLS);
                stackBuilder.addParentStack(ActiveBundlesActivity.class);
                stackBuilder.addNextIntent(intent);
                return stackBuilder.getPendingIntent(0, PendingIntent.FLAG_UPDATE_CURRENT);
            }
            // Home-screen targets carry a push-name extra naming the wanted section, plus a
            // from-push flag. They are launched directly, with no TaskStackBuilder.
            case "Services":
                Intent intent = new Intent(this, HomeFriendiActivity.class)
                        .putExtra("com.dallerel.friendi.intent_push_name", "com.dallerel.friendi.intent_SERVICES")
                        .putExtra("com.dallerel.friendi..intent_from_push", true);
                return PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
            // Here the stack is assembled by hand, home then About, rather than from manifest
            // parents, so Back from About lands on the home screen.
            case "AboutTheApp": {
                Intent aboutIntent = new Intent(this, AboutAppActivity.class);
                stackBuilder.addNextIntent(new Intent(this, HomeFriendiActivity.class))
                        .addNextIntent(aboutIntent);

                return stackBuilder.getPendingIntent(0, PendingIntent.FLAG_UPDATE_CURRENT);
            }
            case "PlansAndRates-Calls":
                Intent callsPlansIntent = new Intent(this, HomeFriendiActivity.class)
                        .putExtra("com.dallerel.friendi.intent_push_name", "com.dallerel.friendi.intent_PAR_CALLS")
                        .putExtra("com.dallerel.friendi..intent_from_push", true);
                return PendingIntent.getActivity(this, 0, callsPlansIntent, PendingIntent.FLAG_UPDATE_CURRENT);
            case "PlansAndRates-Data":
                Intent dataPlansIntent = new Intent(this, HomeFriendiActivity.class)
                        .putExtra("com.dallerel.friendi.intent_push_name", "com.dallerel.friendi.intent_PAR_DATA")
                        .putExtra("com.dallerel.friendi..intent_from_push", true);
                return PendingIntent.getActivity(this, 0, dataPlansIntent, PendingIntent.FLAG_UPDATE_CURRENT);
            // LCT and ICT open the same credit-transfer screen above home; the selected-tab extra
            // is 0 for LCT and 1 for ICT.
            case "LCT": {
                Intent lct = new Intent(this, CreditTransferActivity.class)
                        .putExtra("com.dallerel.friendi.intent_CT_SELECTED", 0);
                stackBuilder.addNextIntent(new Intent(this, HomeFriendiActivity.class))
                        .addNextIntent(lct);

                return stackBuilder.getPendingIntent(0, PendingIntent.FLAG_UPDATE_CURRENT);
            }
            case "ICT": {
                Intent ict = new Intent(this, CreditTransferActivity.class)
                        .putExtra("com.dallerel.friendi.intent_CT_SELECTED", 1);

                stackBuilder.addNextIntent(new Intent(this, HomeFriendiActivity.class))
                        .addNextIntent(ict);

                return stackBuilder.getPendingIntent(0, PendingIntent.FLAG_UPDATE_CURRENT);
            }
            case "Help":
                Intent help = new Intent(this, HomeFriendiActivity.class)
                        .putExtra("com.dallerel.friendi.intent_push_name", "com.dallerel.friendi.intent_HELP")
                        .putExtra("com.dallerel.friendi..intent_from_push", true);
                return PendingIntent.getActivity(this, 0, help, PendingIntent.FLAG_UPDATE_CURRENT);
            case "LatestOffers":
                Intent latestOffer = new Intent(this, HomeFriendiActivity.class)
                        .putExtra("com.dallerel.friendi.intent_push_name", "com.dallerel.friendi.intent_OFFERS")
                        .putExtra("com.dallerel.friendi..intent_from_push", true);
                return PendingIntent.getActivity(this, 0, latestOffer, PendingIntent.FLAG_UPDATE_CURRENT);
            case "History":
                Intent history = new Intent(this, HomeFriendiActivity.class)
                        .putExtra("com.dallerel.friendi.intent_push_name", "com.dallerel.friendi.intent_HISTORY")
                        .putExtra("com.dallerel.friendi..intent_from_push", true);
                return PendingIntent.getActivity(this, 0, history, PendingIntent.FLAG_UPDATE_CURRENT);
            case "Settings":
                Intent recharge = new Intent(this, HomeFriendiActivity.class)
                        .putExtra("com.dallerel.friendi.intent_push_name", "com.dallerel.friendi.intent_RECHARGE_SETTINGS")
                        .putExtra("com.dallerel.friendi..intent_from_push", true);
                return PendingIntent.getActivity(this, 0, recharge, PendingIntent.FLAG_UPDATE_CURRENT);
            // DebitCard passes 0 to RechargeMainActivity.getStartIntent and puts home beneath it.
            // CreditCard below passes 1 and launches without a home entry.
            case "DebitCard": {
                Intent debitCard = RechargeMainActivity.getStartIntent(this, 0);
                stackBuilder.addNextIntent(new Intent(this, HomeFriendiActivity.class))
                        .addNextIntent(debitCard);

                return stackBuilder.getPendingIntent(0, PendingIntent.FLAG_UPDATE_CURRENT);
            }
            case "PromoCode": {
                Intent promo = new Intent(this, HomeFriendiActivity.class)
                        .putExtra("com.dallerel.friendi.intent_push_name", "com.dallerel.friendi.intent_PROMO")
                        .putExtra("com.dallerel.friendi..intent_from_push", true);
                return PendingIntent.getActivity(this, 0, promo, PendingIntent.FLAG_UPDATE_CURRENT);
            }
            case "CreditCard": {
                Intent creditCard = RechargeMainActivity.getStartIntent(this, 1);
                return PendingIntent.getActivity(this, 0, creditCard, PendingIntent.FLAG_UPDATE_CURRENT);
            }
            // Add-ons also get home placed beneath them, so Back returns to the home screen.
            case "AddOns": {
                Intent addOns = new Intent(this, AvailableAdOnsActivity.class);
                stackBuilder.addNextIntent(new Intent(this, HomeFriendiActivity.class))
                        .addNextIntent(addOns);

                return stackBuilder.getPendingIntent(0, PendingIntent.FLAG_UPDATE_CURRENT);
            }

            default:
                return defaultPending;
        }
    }

    /**
     * The token is saved locally before the request, so it is kept even if sendDevice fails. The
     * response and any error are only logged, on the main thread.
     */
    private void sendTokenToApi(String token) {
        FriendiApp.setFcmID(this, token);
        NetworkManager.instance.api.sendDevice(token)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                        response -> {
                            Log.i("Response %s", response.toString());
                        },
                        throwable -> {
                            Log.i("Error %s", throwable.toString());
                        }
                );
    }

    private void subscribeToGlobalTopic() throws IOException {
    }
}
