/*
 * Sends analytics events to the Firebase instance held by FriendiApp, with the Bundle parameter
 * names kept in the nested Keys constants. fireOpenPageEvent logs an OpenScreen event that carries
 * only the screen name. logEvent logs an event named by the caller, with category, action and
 * label parameters. Both calls need FriendiApp.getInstance() and its Firebase instance to be
 * ready.
 */
package com.dallerel.friendi.util;

import android.os.Bundle;

import com.dallerel.friendi.FriendiApp;

/***Google analytics tracking util***/

public class TrackingUtil {

    /*firebase*/
    public static final String N_A = "unknown";
    /**
     * Screen-visit event name, exposed as Keys.SCREEN_OPEN so callers and fireOpenPageEvent share
     * one string.
     */
    private static final String SCREEN_OPEN_EVENT = "OpenScreen";

    /**
     * These strings are sent as they are, so renaming a value changes what analytics records. Only
     * EVENT_CATEGORY, EVENT_ACTION, EVENT_LABEL, SCREEN_NAME and SCREEN_OPEN are read in this
     * class.
     */
    public static class Keys {
        /**
         * Firebase Session Keys
         */
        public static final String EVENT = "event";

        public static final String EVENT_CATEGORY = "eventCategory";

        public static final String EVENT_ACTION = "eventAction";

        public static final String EVENT_LABEL = "eventLabel";

        public static final String SCREEN_NAME = "screenName";

        public static final String SCREEN_OPEN = SCREEN_OPEN_EVENT;

        public static final String USER_ID = "uuid";

        public static final String DEVICE_ID = "deviceid";

        public static final String INTERNATIONAL_CONFIG = "internationalconfig";

        public static final String MINUTES_CONFIG = "minutesconfig";

        public static final String DATA_CONFIG = "dataconfig";

        public static final String PACK_CONFIG_TYPE = "packageconfig";

        public static final String PACKAGE_UPDATED_DATE = "packageupdated";

        public static final String VIRGIN_APP_TYPE = "apptype";

        public static final String USER_STATUS_UPDATE = "memberstatus";

        public static final String USER_STATUS_UPDATE_DATE = "statusupdated";

        public static final String INTERNATIONAL_REMAINING = "internationalremaining";

        public static final String MINUTES_REMAINING = "minutesremaining";

        public static final String DATA_REMAINING = "dataremaining";

        public static final String OPERATING_SYSTEM = "operatingsystem";

        public static final String USER_NATIONALITY = "usernationality";

        public static final String SESSION_ID = "SessionId";

        public static final String APP_LANG = "applanguage";

        public static final String TRANS_TOTAL = "transactionTotal";

        public static final String TRANS_ID = "transactionId";

        public static final String TRANS_PRODUCTS = "transactionProducts";


        /**
         * Keys for each product, kept apart from the transaction-level keys above.
         */
        public static final String PRODUCTS_PRICE = "price";

        public static final String PRODUCTS_CATEGORY = "category";

        public static final String PRODUCTS_NAME = "name";

        public static final String PRODUCTS_VARIANT = "variant";

        public static final String PRODUCTS_ID = "sku";

        public static final String PRODUCT_QUANTITY = "quantity";

    }

    /**
     * The private constructor keeps the class static-only.
     */
    private TrackingUtil() {
    }

    /**
     * Visit tracker for the Firebase
     **/
    public static void fireOpenPageEvent(String screenName) {
        Bundle params = new Bundle();
        params.putString(TrackingUtil.Keys.SCREEN_NAME, screenName);
        FriendiApp.getInstance().getFirebaseInstance().logEvent(TrackingUtil.Keys.SCREEN_OPEN, params);
    }

    public static void logEvent(String event, String category, String action, String label) {
        Bundle params = new Bundle();
        // A null category, action or label is stored in the Bundle as a null value rather than
        // left out.
        params.putString(TrackingUtil.Keys.EVENT_CATEGORY, category);
        params.putString(TrackingUtil.Keys.EVENT_ACTION, action);
        params.putString(TrackingUtil.Keys.EVENT_LABEL, label);
        FriendiApp.getInstance().getFirebaseInstance().logEvent(event, params);
    }
}
