/*
 * getImsi returns one fixed string whatever its arguments are.
 */
package com.dallerel.friendi.util;

import android.content.Context;

public class LoginHelper {

    public static String getImsi(Context context, String msisdn) {
        return "422021300400000";
    }
}
