/*
 * Holds one balance response decoded by Gson, mapping each JSON key to a field through
 * @SerializedName. Nearly every quantity stays as text, so callers must parse amounts, limits or
 * dates before any arithmetic or comparison.
 */
package com.dallerel.friendi.network.response.dashboard;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

import lombok.Data;

/**
 * Lombok generates the getters, setters, equals, hashCode and toString at compile time, which is
 * why none are written here.
 */
@Data
public class BalanceData implements Serializable {

    /**
     * Mapping depends only on the serialized name, so the Java field can be renamed but the
     * "currancy" key must match the incoming JSON exactly.
     */
    @Expose
    @SerializedName("currancy")
    private String currency;

    @Expose
    @SerializedName("expiry_date")
    private String expiryDate;

    @Expose
    @SerializedName("free_minutes")
    private String freeMinutes;

    @Expose
    @SerializedName("free_sms")
    private String freeSms;

    @Expose
    @SerializedName("friendi_to_friendi_min")
    private String friendiToFriendiMin;

    /**
     * For a boolean field starting with "is", Lombok emits isPrepaidOfferThresholdCrossed() and
     * setPrepaidOfferThresholdCrossed(); an absent key leaves it false.
     */
    @Expose
    @SerializedName("is_prepaid_offer_threshold_crossed")
    private boolean isPrepaidOfferThresholdCrossed;

    @Expose
    @SerializedName("left_amount_to_reach_the_threshold")
    private String leftAmountToReachTheThreshold;

    @Expose
    @SerializedName("original_data")
    private String originalData;

    @Expose
    @SerializedName("original_roaming")
    private String originalRoaming;

    @Expose
    @SerializedName("original_sms")
    private String originalSms;

    @Expose
    @SerializedName("remaining_data")
    private String remainingData;

    @Expose
    @SerializedName("remaining_roaming")
    private String remainingRoaming;

    @Expose
    @SerializedName("remaining_sms")
    private String remainingSms;

    @Expose
    @SerializedName("remainingbalance")
    private String remainingBalance;

    @Expose
    @SerializedName("remaining_international_minutes")
    private String remainingInternationalMinutes;

    @Expose
    @SerializedName("starter_pack_balance")
    private String starterPackBalance;

    @Expose
    @SerializedName("starter_pack_data")
    private String starterPackData;

    @Expose
    @SerializedName("starter_pack_free_minutes")
    private String starterPackFreeMinutes;

    @Expose
    @SerializedName("app_bonus_balance")
    private String appBonusBalance;

    @Expose
    @SerializedName("advance_credit_balance")
    private String advanceCreditBalance;

    @Expose
    @SerializedName("app_bonus_data")
    private String appBonusData;

    @Expose
    @SerializedName("app_bonus_free_minutes")
    private String appBonusFreeMinutes;

    @Expose
    @SerializedName("starter_pack_balance_expiry_date")
    private String starterPackBalanceExpiryDate;

    @Expose
    @SerializedName("app_bonus_balance_expiry_date")
    private String appBonusBalanceExpiryDate;

    @Expose
    @SerializedName("remaining_free_minutes")
    private String remainingFreeMinutes;

    @Expose
    @SerializedName("main_balance")
    private String mainBalance;

    /**
     * Java serialization of this object succeeds only if the list and its elements are
     * Serializable.
     */
    @Expose
    @SerializedName("counters")
    private List<Counter> counters;

    /**
     * Returns remainingData unchanged, the same value as getRemainingData().
     */
    public String getFormattedRemainingData() {
        return remainingData;
    }

}
