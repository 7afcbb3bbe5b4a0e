/*
 * Gson model of one detail entry in a bundle's Info list, where most texts come in pairs: an
 * English field and an _AR field with the Arabic text for the same key. Strings are kept as sent.
 * Bonus, Bonus_AR, Rate and Rate_AR are Object, so their Java type follows the JSON value and
 * callers must check it before casting.
 */
package com.dallerel.friendi.network.response.rates;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class Info implements Serializable {

    @SerializedName("Bonus")
    private Object mBonus;
    @SerializedName("Bonus_AR")
    private Object mBonusAR;
    @SerializedName("Destination")
    private String mDestination;
    @SerializedName("Destination_AR")
    private String mDestinationAR;
    @SerializedName("ExtraCharges")
    private String mExtraCharges;
    @SerializedName("ExtraCharges_AR")
    private String mExtraChargesAR;
    @SerializedName("Includes")
    private String mIncludes;
    @SerializedName("Includes_AR")
    private String mIncludesAR;
    /**
     * Typed Object rather than a number, so a rate sent as 0.5 arrives as a Double and one sent as
     * "0.5" arrives as a String.
     */
    @SerializedName("Rate")
    private Object mRate;
    @SerializedName("Rate_AR")
    private Object mRateAR;
    /**
     * Unlike Bonus, RenewalBonus is typed String, so a JSON number here is read as its text form.
     */
    @SerializedName("RenewalBonus")
    private String mRenewalBonus;
    @SerializedName("RenewalBonus_AR")
    private String mRenewalBonusAR;

    /**
     * Each English field and its _AR partner are independent: setting an English value never
     * touches the Arabic one, so code that updates one language must set both.
     */
    public Object getBonus() {
        return mBonus;
    }

    public void setBonus(Object bonus) {
        mBonus = bonus;
    }

    public Object getBonusAR() {
        return mBonusAR;
    }

    public void setBonusAR(Object bonusAR) {
        mBonusAR = bonusAR;
    }

    public String getDestination() {
        return mDestination;
    }

    public String getExtraCharges() {
        return mExtraCharges;
    }

    public void setExtraCharges(String extraCharges) {
        mExtraCharges = extraCharges;
    }

    public String getExtraChargesAR() {
        return mExtraChargesAR;
    }

    public void setExtraChargesAR(String extraChargesAR) {
        mExtraChargesAR = extraChargesAR;
    }

    public String getIncludes() {
        return mIncludes;
    }

    public void setIncludes(String includes) {
        mIncludes = includes;
    }

    public String getIncludesAR() {
        return mIncludesAR;
    }

    public void setIncludesAR(String includesAR) {
        mIncludesAR = includesAR;
    }

    public Object getRate() {
        return mRate;
    }

    public void setRate(Object rate) {
        mRate = rate;
    }

    public Object getRateAR() {
        return mRateAR;
    }

    public void setRateAR(Object rateAR) {
        mRateAR = rateAR;
    }

    public String getRenewalBonus() {
        return mRenewalBonus;
    }

    public void setRenewalBonus(String renewalBonus) {
        mRenewalBonus = renewalBonus;
    }

    public String getRenewalBonusAR() {
        return mRenewalBonusAR;
    }

    public void setRenewalBonusAR(String renewalBonusAR) {
        mRenewalBonusAR = renewalBonusAR;
    }

}
