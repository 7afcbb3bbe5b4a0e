/*
 * Gson model of one rate card, pairing display data (title, value, validity, table header and
 * rows) with the Bundle it describes. Several Boolean flags are boxed and come back null when
 * their key is absent. Two helpers derive values: a resource key built from the service id, and a
 * type label chosen from the nested bundle's ServiceTypeid.
 */
package com.dallerel.friendi.network.response.rates;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public class Card implements Serializable {

    @SerializedName("align")
    private String mAlign;
    @SerializedName("bundle")
    private Bundle mBundle;
    /**
     * ServiceID is a String here, unlike the Long ServiceID held in Bundle.
     */
    @SerializedName("ServiceID")
    private String mServiceID;
    /**
     * Each row is a String array of cells; Gson reads a JSON array of arrays into this list, with
     * one array per row.
     */
    @SerializedName("special_rows")
    private List<String[]> mSpecialRows;
    @SerializedName("subscribed")
    private boolean mSubscribed;
    @SerializedName("table_head")
    private List<String> mTableHead;
    @SerializedName("table_rows")
    private List<String[]> mTableRows;
    @SerializedName("title")
    private String mTitle;
    @SerializedName("validity")
    private String mValidity;
    /**
     * These flags are boxed, so isCombo, isSpecial, getIsValidityInfinite and getIsRenewable
     * return null for a missing key. Unboxing such a value in a condition throws
     * NullPointerException.
     */
    @SerializedName("is_validity_infnite")
    private Boolean isValidityInfite;
    @SerializedName("renewable")
    private Boolean isRenewable;
    @SerializedName("value")
    private String mValue;
    @SerializedName("is_combo")
    private Boolean misCombo;
    @SerializedName("is_special")
    private Boolean misSpecial;
    @SerializedName("ExpiresOn")
    private String expiresOn;

    public Boolean isCombo() {
        return misCombo;
    }

    public Boolean isSpecial() {
        return misSpecial;
    }

    public String getAlign() {
        return mAlign;
    }

    public void setAlign(String align) {
        mAlign = align;
    }

    public Bundle getBundle() {
        return mBundle;
    }

    public void setBundle(Bundle bundle) {
        mBundle = bundle;
    }

    public String getServiceId() {
        return mServiceID;
    }

    public boolean isSubscribed() {
        return mSubscribed;
    }

    public void setSubscribed(boolean subscribed) {
        mSubscribed = subscribed;
    }

    public List<String> getTableHead() {
        return mTableHead;
    }

    public void setTableHead(List<String> tableHead) {
        mTableHead = tableHead;
    }

    public String getTitle() {
        return mTitle;
    }

    /**
     * Builds a lookup key by concatenation: ServiceID "12" gives "plan_12_name", and a null id
     * gives "plan_null_name".
     */
    public String getLocalizedTitleKeyName() {
        return "plan_" + getServiceId() + "_name";
    }

    public void setTitle(String title) {
        mTitle = title;
    }

    public String getValidity() {
        return mValidity;
    }

    public void setValidity(String validity) {
        mValidity = validity;
    }

    public Boolean getIsValidityInfinite() {
        return isValidityInfite;
    }

    public void setIsValidityInfinite(Boolean isValidityInfite) {
        this.isValidityInfite = isValidityInfite;
    }

    public Boolean getIsRenewable() {
        return isRenewable;
    }

    public void setIsRenewable(Boolean isRenewable) {
        this.isRenewable = isRenewable;
    }

    public String getValue() {
        return mValue;
    }

    public void setValue(String value) {
        mValue = value;
    }

    public List<String[]> getTableRows() {
        return mTableRows;
    }

    public List<String[]> getSpecialRows() {
        return mSpecialRows;
    }

    public void setmServiceID(String mServiceID) {
        this.mServiceID = mServiceID;
    }

    public String getExpiresOn() {
        return expiresOn;
    }

    public String getTitleForInterSpecial() {
        return getTitle();
    }

    /**
     * Maps the bundle's ServiceTypeid to a label: 1 gives Data, 2 Calls, 3 SMS, 4 Allin1 and 6 IC.
     * Any other id, such as 5, gives an empty string.
     */
    public String getTypeName() {
        String name = "";
        // A null bundle or a null ServiceTypeid throws NullPointerException here. intValue keeps
        // only the low 32 bits, so 4294967297 becomes 1 and maps to Data.
        switch (getBundle().getServiceTypeid().intValue()) {
            case 1:
                name = "Data";
                break;

            case 2:
                name = "Calls";
                break;

            case 3:
                name = "SMS";
                break;

            case 4:
                name = "Allin1";
                break;

            case 6:
                name = "IC";
                break;

            default:
                break;
        }
        return name;
    }

    public void setMisSpecial(Boolean misSpecial) {
        this.misSpecial = misSpecial;
    }

    public void setMisCombo(Boolean misCombo) {
        this.misCombo = misCombo;
    }

    public void setExpiresOn(String expiresOn) {
        this.expiresOn = expiresOn;
    }
}
