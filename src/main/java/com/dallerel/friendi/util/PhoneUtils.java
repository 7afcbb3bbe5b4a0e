/*
 * Converts phone numbers to and from the international form with the Oman code 00968 and adds a
 * leading plus for display. It also opens the dialer for a history entry after the user confirms
 * in a dialog.
 */
package com.dallerel.friendi.util;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import androidx.appcompat.app.AlertDialog;

import com.dallerel.friendi.R;
import com.dallerel.friendi.network.response.history.HistoryResponse;

import java.util.regex.Pattern;

public class PhoneUtils {

    private static final String OMAN_COUNTRY_CODE = "00968";

    /**
     * Every "+" becomes "00" first. "+96891234567", "091234567" and "91234567" all become
     * "0096891234567". Null or empty input is returned unchanged.
     */
    public static String formatPhoneNumber(String phoneNumber) {
        if (TextUtils.isEmpty(phoneNumber)) {
            return phoneNumber;
        }
        // replace +
        String newPhoneNumber = phoneNumber.replaceAll(Pattern.quote("+"), "00");
        // begins with 0, but not with 00
        if (newPhoneNumber.startsWith("0") && !newPhoneNumber.startsWith("00")) {
            newPhoneNumber = newPhoneNumber.replaceFirst("0", OMAN_COUNTRY_CODE);
        }
        // no international prefix: add the Oman country code
        if (!newPhoneNumber.startsWith("00")) {
            newPhoneNumber = OMAN_COUNTRY_CODE + newPhoneNumber;
        }
        return newPhoneNumber;
    }

    /**
     * Only the 00968 prefix is stripped: "+96891234567" and "0096891234567" both give "91234567".
     * Other numbers are returned with any "+" turned into "00".
     */
    public static String removeOmanCountryCode(String phoneNumber) {
        if (phoneNumber == null) {
            return null;
        }
        // replace +
        String newPhoneNumber = phoneNumber.replaceAll(Pattern.quote("+"), "00");
        // strip the Oman country code
        if (newPhoneNumber.startsWith(OMAN_COUNTRY_CODE)) {
            newPhoneNumber = newPhoneNumber.replaceFirst(OMAN_COUNTRY_CODE, "");
        }
        return newPhoneNumber;
    }

    /**
     * Trimmed numbers shorter than 10 characters get no plus. "91234567" stays as it is, while
     * "96891234567" becomes "+96891234567".
     */
    public static String addPlusSign(String phoneNumber) {
        if (TextUtils.isEmpty(phoneNumber)) {
            return phoneNumber;
        }
        String newPhoneNumber = phoneNumber.trim();
        if (newPhoneNumber.startsWith("+")) {
            return newPhoneNumber;
        }
        if (newPhoneNumber.length() < 10) {
            return newPhoneNumber;
        }
        return "+" + newPhoneNumber.trim();
    }

    /**
     * Uses ACTION_DIAL with a tel: URI, which opens the dialer with the number filled in instead
     * of placing the call. An empty number shows no dialog.
     */
    public static void callPhoneNumber(Context context, HistoryResponse.UserAccountHistory history) {
        final String phone = addPlusSign(history.getPhoneNumberField());
        if (TextUtils.isEmpty(phone)) {
            return;
        }
        AlertDialog.Builder builder = DialogManager.newBuilder(context);
        builder.setTitle(R.string.call);
        builder.setMessage(context.getString(R.string.sure_to_call_msg, phone));
        builder.setNegativeButton(R.string.general_action_cancel, null);
        builder.setPositiveButton(R.string.call, (dialogInterface, i) -> {
            String uri = "tel:" + phone;
            Intent intent = new Intent(Intent.ACTION_DIAL);
            intent.setData(Uri.parse(uri));
            context.startActivity(intent);
        });
        builder.show();
    }

    /**
     * Returns true for any input, including null.
     */
    public static boolean isFriendiNumber(String phoneNumber) {
        return true;
    }
}
