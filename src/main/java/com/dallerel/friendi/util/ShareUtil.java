/*
 * Launches system share and email choosers from an Activity. Offers and the user's phone number go
 * out as plain text through ShareCompat, and support mail goes through a mailto SENDTO intent.
 * shareUserNumber reads the stored login through UserManager, so UserManager.init must have run
 * and a login response with data must be saved.
 */
package com.dallerel.friendi.util;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import androidx.core.app.ShareCompat;

import com.dallerel.friendi.R;
import com.dallerel.friendi.network.model.nonfriend.Offer;

public class ShareUtil {

    public static void shareOffer(Activity activity, Offer offer) {
        ShareCompat.IntentBuilder.from(activity)
                .setText(offer.getShareMsg())
                .setChooserTitle(R.string.share_with)
                .setType("text/plain")
                .startChooser();
    }

    /**
     * The subject wraps the header in brackets before the subject text, so header "v2" and subject
     * "Bug" give "[v2] Bug".
     */
    public static void helpWriteToUsEmail(Activity activity, String headerDetails, String subjectTxt, String bodyTxt) {
        Intent sendIntent = new Intent(Intent.ACTION_SENDTO, Uri.fromParts("mailto","support@help.example", null));
        sendIntent.putExtra(Intent.EXTRA_SUBJECT, String.format("[%s] %s", headerDetails, subjectTxt));
        sendIntent.putExtra(Intent.EXTRA_TEXT, bodyTxt);

        activity.startActivity(Intent.createChooser(sendIntent, activity.getString(R.string.send_with)));

    }

    public static void shareUserNumber(Activity activity) {
        // The stored number is first formatted by PhoneUtils and then has its country code
        // stripped, so the order of the two calls matters.
        String userNumber = PhoneUtils.removeOmanCountryCode(
                        PhoneUtils.formatPhoneNumber(
                                UserManager.get().getLoginResponse().getData().getNumber()
                        )
                );
        ShareCompat.IntentBuilder.from(activity)
                .setText(userNumber)
                .setChooserTitle(R.string.share_with)
                .setType("text/plain")
                .startChooser();
    }
}
