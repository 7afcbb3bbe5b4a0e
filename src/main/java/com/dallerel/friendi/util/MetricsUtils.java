package com.dallerel.friendi.util;

import android.content.Context;

public class MetricsUtils {

    /**
     * dp to pixels at the screen's density, rounded.
     */
    public static int convertDpToPixel(Context context, int dp) {
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }
}
