/*
 * Hands USSD codes to the phone's dialer. showUssdDialerDialog asks for confirmation and calls
 * callUssd from the positive button. callUssd and callDataSettingsUssd both turn the code into a
 * tel: URI and fire ACTION_DIAL only when some activity can handle it, so the dialer opens with
 * the code filled in.
 */
package com.dallerel.friendi.util;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;

import androidx.appcompat.app.AlertDialog;

import com.dallerel.friendi.R;

public class UssdDialer {
    public static void showUssdDialerDialog(Context context, String ussdCode) {
        AlertDialog.Builder ussdDialog = DialogManager.newBuilder(context);
        ussdDialog.setMessage(context.getString(R.string.ussd_dialer_dialog_msg, ussdCode));
        ussdDialog.setPositiveButton(R.string.dial_now, (dialog, which) -> callUssd(context, ussdCode));
        ussdDialog.setNegativeButton(R.string.general_action_cancel, null);
        ussdDialog.show();
    }

    /**
     * Adds the tel: scheme when it is missing and percent-encodes each '#', because a raw '#'
     * would start the URI fragment and cut off the rest. For example, *144# becomes tel:*144%23.
     */
    private static Uri ussdToCallableUri(String ussd) {
        String uriString = "";
        if (!ussd.startsWith("tel:"))
            uriString += "tel:";
        for (char c : ussd.toCharArray()) {
            if (c == '#')
                uriString += Uri.encode("#");
            else
                uriString += c;
        }
        return Uri.parse(uriString);
    }

    public static void callUssd(Context context, String ussdCode) {
        Uri uri = ussdToCallableUri(ussdCode);
        Intent intent = new Intent(Intent.ACTION_DIAL, uri);
        // The resolve check skips the launch, instead of throwing, when no dialer exists.
        if(context.getPackageManager().resolveActivity(intent, PackageManager.MATCH_DEFAULT_ONLY) != null) {
            context.startActivities(new Intent[]{intent});
        }
    }

    public static void callDataSettingsUssd(Context context) {
        Uri uri = ussdToCallableUri("*144#");
        Intent intent = new Intent(Intent.ACTION_DIAL, uri);
        if(context.getPackageManager().resolveActivity(intent, PackageManager.MATCH_DEFAULT_ONLY) != null) {
            context.startActivity(intent);
        }
    }
}
