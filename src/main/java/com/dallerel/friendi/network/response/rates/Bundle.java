/*
 * Gson model of one bundle or subscription inside a rate card; most fields are private and reached
 * through plain getters and setters. Dates, balances and statuses arrive as strings and are kept
 * unparsed. Numeric ids and prices are Long, the service cost is Double, and several loosely typed
 * keys stay Object. Three helpers, for anytime data, night data and minutes, turn a
 * remaining-balance string into an int by reading its leading digits. Like Card and Info, it is
 * Serializable, so a whole Card with its Bundle and Info list can pass through Java serialization
 * when the held values allow it.
 */
package com.dallerel.friendi.network.response.rates;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class Bundle implements Serializable {

    /**
     * JSON key casing is mixed (costWithCurrency, CreationDate, ServiceName_ar,
     * ServiceDescription_AR), so each name must match the server's key exactly. A name that does
     * not match leaves its field null without any error.
     */
    @SerializedName("costWithCurrency")
    private String mCostWithCurrency;
    @SerializedName("CreationDate")
    private String mCreationDate;
    @SerializedName("DurationDays")
    private Long mDurationDays;
    /**
     * expireDate and ExpiresOn are distinct keys held in separate strings, and neither getter
     * falls back to the other, so a caller must read the one the server fills.
     */
    @SerializedName("expireDate")
    private String mExpireDate;
    @SerializedName("ExpiresOn")
    private String mExpiresOn;
    /**
     * FromDate, OfferDesc, quota, subscriptionDetails and ToDate are Object, so a caller gets
     * whichever Java type Gson built for the JSON value (String, Double, Boolean, list or map) and
     * must check it before casting.
     */
    @SerializedName("FromDate")
    private Object mFromDate;
    /**
     * Each element of the Info array becomes one Info entry, carrying paired English and Arabic
     * texts.
     */
    @SerializedName("Info")
    private List<Info> mInfo;
    @SerializedName("InitialBalance")
    private String mInitialBalance;
    @SerializedName("isComboBundle")
    private Boolean mIsComboBundle;
    @SerializedName("IsHotOffer")
    private Boolean mIsHotOffer;
    /**
     * isSubscribe (Boolean) and Subscribe (String) are separate JSON keys with separate fields;
     * setting one never changes the other.
     */
    @SerializedName("isSubscribe")
    private Boolean mIsSubscribe;
    @SerializedName("LastRenewalDate")
    private String mLastRenewalDate;
    @SerializedName("OfferDesc")
    private Object mOfferDesc;
    /**
     * Long, so a JSON price with a fraction fails to parse, while ServiceCost is Double and
     * accepts fractions.
     */
    @SerializedName("OfferPrice")
    private Long mOfferPrice;
    @SerializedName("quota")
    private Object mQuota;
    @SerializedName("RemainingBalance")
    private String mRemainingBalance;
    @SerializedName("RenewStatus")
    private String mRenewStatus;
    @SerializedName("Renewable")
    private String mRenewable;
    @SerializedName("ServiceCost")
    private Double mServiceCost;
    @SerializedName("ServiceDescription")
    private String mServiceDescription;
    @SerializedName("ServiceDescription_AR")
    private String mServiceDescriptionAR;
    @SerializedName("ServiceID")
    private Long mServiceID;
    @SerializedName("ServiceName")
    private String mServiceName;
    @SerializedName("ServiceName_ar")
    private String mServiceNameAr;
    @SerializedName("ServiceStatus")
    private String mServiceStatus;
    @SerializedName("ServiceTypeid")
    private Long mServiceTypeid;
    @SerializedName("Subscribe")
    private String mSubscribe;
    @SerializedName("subscriptionDetails")
    private Object mSubscriptionDetails;
    @SerializedName("subscriptionDetails_AR")
    private Object mSubscriptionDetailsAR;
    @SerializedName("subscriptionid")
    private Long mSubscriptionid;
    @SerializedName("ToDate")
    private Object mToDate;
    @SerializedName("ValidityPeriod")
    private Long mValidityPeriod;
    /**
     * The five Remaining* strings are kept as sent. Three of them also get a numeric reading
     * through the *Value helpers, while RemainingSMS and RemainingIntlMinutes have only string
     * getters and no setters.
     */
    @SerializedName("RemainingAnytimeBalanceData")
    @Expose
    private String remainingAnytimeBalanceData;
    @SerializedName("RemainingNightBalanceData")
    @Expose
    private String remainingNightBalanceData;
    @SerializedName("RemainingMinutes")
    @Expose
    private String remainingMinutes;
    @Expose
    @SerializedName("RemainingSMS")
    private String remainingSMS;

    @Expose
    @SerializedName("RemainingIntlMinutes")
    private String remainingIntlMinutes;

    public String getRemainingAnytimeBalanceData() {
        return remainingAnytimeBalanceData;
    }

    /**
     * Reads the leading run of digits of the anytime data balance as an int. "500 MB" gives 500
     * and "1.5 GB" gives 1, since the dot ends the run. "MB 500" and "-5" give 0 because the
     * pattern is anchored at the start.
     */
    public int getRemainingAnytimeBalanceDataValue() {
        Pattern pat = Pattern.compile("^\\d+");
        // A null balance string makes matcher throw NullPointerException, so the key must be
        // present in the JSON before this is called.
        Matcher mat = pat.matcher(getRemainingAnytimeBalanceData());
        if (mat.find()) {
            // The digit run can exceed the int range: "3000000000" makes parseInt throw
            // NumberFormatException instead of returning a value.
            return Integer.parseInt(mat.group(0));
        }
        // Any string without a leading digit, the empty string included, yields 0, so 0 cannot
        // separate a real zero balance from unreadable text.
        return 0;
    }

    public String getCostWithCurrency() {
        return mCostWithCurrency;
    }

    public void setCostWithCurrency(String costWithCurrency) {
        mCostWithCurrency = costWithCurrency;
    }

    public String getCreationDate() {
        return mCreationDate;
    }

    public void setCreationDate(String creationDate) {
        mCreationDate = creationDate;
    }

    public Long getDurationDays() {
        return mDurationDays;
    }

    public void setDurationDays(Long durationDays) {
        mDurationDays = durationDays;
    }

    public String getExpireDate() {
        return mExpireDate;
    }

    public void setExpireDate(String expireDate) {
        mExpireDate = expireDate;
    }

    public String getExpiresOn() {
        return mExpiresOn;
    }

    public void setExpiresOn(String expiresOn) {
        mExpiresOn = expiresOn;
    }

    public Object getFromDate() {
        return mFromDate;
    }

    public void setFromDate(Object fromDate) {
        mFromDate = fromDate;
    }

    public List<Info> getInfo() {
        return mInfo;
    }

    public void setInfo(List<Info> info) {
        mInfo = info;
    }

    public String getInitialBalance() {
        return mInitialBalance;
    }

    public void setInitialBalance(String initialBalance) {
        mInitialBalance = initialBalance;
    }

    public Boolean getIsComboBundle() {
        return mIsComboBundle;
    }

    public void setIsComboBundle(Boolean isComboBundle) {
        mIsComboBundle = isComboBundle;
    }

    public Boolean getIsHotOffer() {
        return mIsHotOffer;
    }

    public void setIsHotOffer(Boolean isHotOffer) {
        mIsHotOffer = isHotOffer;
    }

    public Boolean getIsSubscribe() {
        return mIsSubscribe;
    }

    public void setIsSubscribe(Boolean isSubscribe) {
        mIsSubscribe = isSubscribe;
    }

    public String getLastRenewalDate() {
        return mLastRenewalDate;
    }

    public void setLastRenewalDate(String lastRenewalDate) {
        mLastRenewalDate = lastRenewalDate;
    }

    public Object getOfferDesc() {
        return mOfferDesc;
    }

    public void setOfferDesc(Object offerDesc) {
        mOfferDesc = offerDesc;
    }

    public Long getOfferPrice() {
        return mOfferPrice;
    }

    public void setOfferPrice(Long offerPrice) {
        mOfferPrice = offerPrice;
    }

    public Object getQuota() {
        return mQuota;
    }

    public void setQuota(Object quota) {
        mQuota = quota;
    }

    public String getRemainingBalance() {
        return mRemainingBalance;
    }

    public void setRemainingBalance(String remainingBalance) {
        mRemainingBalance = remainingBalance;
    }

    public String getRenewStatus() {
        return mRenewStatus;
    }

    public void setRenewStatus(String renewStatus) {
        mRenewStatus = renewStatus;
    }

    public String getRenewable() {
        return mRenewable;
    }

    public void setRenewable(String renewable) {
        mRenewable = renewable;
    }

    public Double getServiceCost() {
        return mServiceCost;
    }

    public void setServiceCost(Double serviceCost) {
        mServiceCost = serviceCost;
    }

    public String getServiceDescription() {
        return mServiceDescription;
    }

    public void setServiceDescription(String serviceDescription) {
        mServiceDescription = serviceDescription;
    }

    public String getServiceDescriptionAR() {
        return mServiceDescriptionAR;
    }

    public void setServiceDescriptionAR(String serviceDescriptionAR) {
        mServiceDescriptionAR = serviceDescriptionAR;
    }

    public Long getServiceID() {
        return mServiceID;
    }

    public void setServiceID(Long serviceID) {
        mServiceID = serviceID;
    }

    public String getServiceName() {
        return mServiceName;
    }

    public void setServiceName(String serviceName) {
        mServiceName = serviceName;
    }

    public String getServiceNameAr() {
        return mServiceNameAr;
    }

    public void setServiceNameAr(String serviceNameAr) {
        mServiceNameAr = serviceNameAr;
    }

    public String getServiceStatus() {
        return mServiceStatus;
    }

    public void setServiceStatus(String serviceStatus) {
        mServiceStatus = serviceStatus;
    }

    public Long getServiceTypeid() {
        return mServiceTypeid;
    }

    public void setServiceTypeid(Long serviceTypeid) {
        mServiceTypeid = serviceTypeid;
    }

    public String getSubscribe() {
        return mSubscribe;
    }

    public void setSubscribe(String subscribe) {
        mSubscribe = subscribe;
    }

    public Object getSubscriptionDetails() {
        return mSubscriptionDetails;
    }

    public void setSubscriptionDetails(Object subscriptionDetails) {
        mSubscriptionDetails = subscriptionDetails;
    }

    public Object getSubscriptionDetailsAR() {
        return mSubscriptionDetailsAR;
    }

    public void setSubscriptionDetailsAR(Object subscriptionDetailsAR) {
        mSubscriptionDetailsAR = subscriptionDetailsAR;
    }

    public Long getSubscriptionid() {
        return mSubscriptionid;
    }

    public void setSubscriptionid(Long subscriptionid) {
        mSubscriptionid = subscriptionid;
    }

    public Object getToDate() {
        return mToDate;
    }

    public void setToDate(Object toDate) {
        mToDate = toDate;
    }

    public Long getValidityPeriod() {
        return mValidityPeriod;
    }

    public void setValidityPeriod(Long validityPeriod) {
        mValidityPeriod = validityPeriod;
    }

    public String getRemainingNightBalanceData() {
        return remainingNightBalanceData;
    }

    /**
     * Applies the same leading-digit reading as the anytime helper to the night data balance:
     * "250MB" gives 250, "none" gives 0, and a null field throws.
     */
    public int getRemainingNightBalanceDataValue() {
        Pattern pat = Pattern.compile("^\\d+");
        Matcher mat = pat.matcher(getRemainingNightBalanceData());
        if (mat.find()) {
            return Integer.parseInt(mat.group(0));
        }
        return 0;
    }

    public String getRemainingMinutes() {
        return remainingMinutes;
    }

    /**
     * Applies the same leading-digit reading to the minutes balance: "120 Min" gives 120 and
     * "Unlimited" gives 0. A number with a separator inside, such as "1,200", stops at the comma
     * and gives 1.
     */
    public int getRemainingMinutesValue() {
        Pattern pat = Pattern.compile("^\\d+");
        Matcher mat = pat.matcher(getRemainingMinutes());
        if (mat.find()) {
            return Integer.parseInt(mat.group(0));
        }
        return 0;
    }

    public String getRemainingSMS() {
        return remainingSMS;
    }

    public String getRemainingIntlMinutes() {
        return remainingIntlMinutes;
    }
}
