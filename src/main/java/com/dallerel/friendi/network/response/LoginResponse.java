/*
 * Models the login reply that Gson reads: a top-level "data" object with a session id, a number
 * and a nested profile of account settings. Lombok's @Data generates getters, setters, equals,
 * hashCode and toString for the outer class and both nested classes. Each field carries @Expose,
 * so a Gson set to honour only exposed fields still fills them.
 */
package com.dallerel.friendi.network.response;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

@lombok.Data
public class LoginResponse {

    @Expose
    @SerializedName("data")
    private Data data;

    /**
     * Inner, non-static class, so each instance holds a reference to an enclosing LoginResponse.
     */
    @lombok.Data
    public class Data {
        @Expose @SerializedName("session_id") private String sessionId;
        @Expose @SerializedName("number") private String number;
        @Expose @SerializedName("profile") private Profile profile;
    }

    @lombok.Data
    public class Profile {
        /**
         * Fields typed Object keep whatever JSON shape arrives, which Gson turns into a map, list,
         * string, double, boolean or null.
         */
        @Expose @SerializedName("response") private Object response;
        @Expose @SerializedName("accept_promotional_email") private boolean acceptPromotionalEmail;
        @Expose @SerializedName("accept_promotional_sms") private boolean acceptPromotionalSms;
        @Expose @SerializedName("account_number") private String accountNumber;
        @Expose @SerializedName("alternate_phone") private String alternatePhone;
        @Expose @SerializedName("balance_information") private String balanceInformation;
        @Expose @SerializedName("birth_date") private String birthDate;
        @Expose @SerializedName("buddy_id") private Object buddyId;
        @Expose @SerializedName("email_address") private String emailAddress;
        @Expose @SerializedName("first_name") private String firstName;
        @Expose @SerializedName("include_in_directory_listings") private boolean includeInDirectoryListings;
        @Expose @SerializedName("last_name") private String lastName;
        /**
         * Primitive fields stay 0 or false when their key is absent, so a missing value cannot be
         * told from a real zero.
         */
        @Expose @SerializedName("maximum_credit_transfer_amount") private int maximumCreditTransferAmount;
        @Expose @SerializedName("messaging_language_preference") private String messagingLanguagePreference;
        @Expose @SerializedName("missed_call_notification_status") private boolean missedCallNotificationStatus;
        @Expose @SerializedName("puk1_code") private Object puk1Code;
        @Expose @SerializedName("snowite_password") private Object snowitePassword;
        @Expose @SerializedName("spoken_language") private String spokenLanguage;
        @Expose @SerializedName("subscription_status") private String subscriptionStatus;
        @Expose @SerializedName("subscription_type") private String subscriptionType;
        @Expose @SerializedName("msisdn") private String msisdn;
    }
}
