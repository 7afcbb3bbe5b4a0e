/*
 * Gson model of a profile reply: a "data" object whose keys map one to one onto the public fields
 * of the inner Data class, which callers read directly because there are no accessors.
 */
package com.dallerel.friendi.network.response.profile;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class ProfileResponse {

    @SerializedName("data")
    @Expose
    public Data data;


    /**
     * Primitive boolean and int fields read false or 0 when their key is missing, so an absent
     * flag cannot be told apart from an explicit false. The Object fields keep whatever JSON type
     * arrives, which Gson turns into a String, Double, Boolean, list or map.
     */
    public class Data {

        @SerializedName("accept_promotional_email")
        @Expose
        public boolean acceptPromotionalEmail;
        @SerializedName("accept_promotional_sms")
        @Expose
        public boolean acceptPromotionalSms;
        @SerializedName("account_number")
        @Expose
        public String accountNumber;
        @SerializedName("alternate_phone")
        @Expose
        public String alternatePhone;
        @SerializedName("balance_information")
        @Expose
        public String balanceInformation;
        @SerializedName("birth_date")
        @Expose
        public String birthDate;
        @SerializedName("buddy_id")
        @Expose
        public Object buddyId;
        @SerializedName("email_address")
        @Expose
        public String emailAddress;
        @SerializedName("first_name")
        @Expose
        public String firstName;
        @SerializedName("include_in_directory_listings")
        @Expose
        public boolean includeInDirectoryListings;
        @SerializedName("last_name")
        @Expose
        public String lastName;
        /**
         * Held as int, so a JSON value with a fractional part or one beyond the int range fails to
         * parse instead of being rounded.
         */
        @SerializedName("maximum_credit_transfer_amount")
        @Expose
        public int maximumCreditTransferAmount;
        @SerializedName("messaging_language_preference")
        @Expose
        public String messagingLanguagePreference;
        @SerializedName("missed_call_notification_status")
        @Expose
        public boolean missedCallNotificationStatus;
        @SerializedName("puk1_code")
        @Expose
        public Object puk1Code;
        @SerializedName("snowite_password")
        @Expose
        public Object snowitePassword;
        @SerializedName("spoken_language")
        @Expose
        public String spokenLanguage;
        @SerializedName("subscription_status")
        @Expose
        public String subscriptionStatus;
        @SerializedName("subscription_type")
        @Expose
        public String subscriptionType;

    }

}
