/*
 * Gson maps one service entry of the dashboard response from mostly capitalized JSON keys into
 * these fields, and callers read them through the accessors. Dates stay as the strings the server
 * sent, with no parsing here. The class is Serializable, so every field value must be serializable
 * for an instance to be written whole.
 */
package com.dallerel.friendi.network.response.dashboard;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class Result implements Serializable {

    @SerializedName("ComboServiceTypes")
    @Expose
    private String comboServiceTypes;

    @SerializedName("CreationDate")
    @Expose
    private String creationDate;

    @SerializedName("ExpiresOn")
    @Expose
    private String expiresOn;

    @SerializedName("InitialBalance")
    @Expose
    private String initialBalance;

    /**
     * Primitive, so an absent key leaves it false rather than null.
     */
    @SerializedName("isComboBundle")
    @Expose
    private boolean isComboBundle;

    @SerializedName("LastRenewalDate")
    @Expose
    private String lastRenewalDate;

    /**
     * Declared as Object, so Gson stores whatever JSON shape arrives in its own untyped form: a
     * map for an object, a list for an array, a Double for a number. Callers must check the
     * runtime type before using it.
     */
    @SerializedName("quota")
    @Expose
    private Object quota;

    /**
     * RemainingBalance and InitialBalance are kept as strings, so comparing them as numbers needs
     * parsing by the caller.
     */
    @SerializedName("RemainingBalance")
    @Expose
    private String remainingBalance;

    @SerializedName("RenewStatus")
    @Expose
    private String renewStatus;

    /**
     * The int fields read 0 when their key is missing, which cannot be told apart from a real 0.
     */
    @SerializedName("ServiceID")
    @Expose
    private int serviceID;

    @SerializedName("ServiceName")
    @Expose
    private String serviceName;

    @SerializedName("ServiceName_ar")
    @Expose
    private String serviceNameAr;

    @SerializedName("ServiceStatus")
    @Expose
    private String serviceStatus;

    @SerializedName("ServiceTypeid")
    @Expose
    private int serviceTypeid;

    @SerializedName("subscriptionid")
    @Expose
    private int subscriptionid;

    public String getComboServiceTypes() {
        return comboServiceTypes;
    }

    public boolean isComboBundle() {
        return isComboBundle;
    }

    public String getCreationDate() {
        return creationDate;
    }

    public void setCreationDate(String creationDate) {
        this.creationDate = creationDate;
    }

    public String getExpiresOn() {
        return expiresOn;
    }

    public void setExpiresOn(String expiresOn) {
        this.expiresOn = expiresOn;
    }

    public String getInitialBalance() {
        return initialBalance;
    }

    public void setInitialBalance(String initialBalance) {
        this.initialBalance = initialBalance;
    }

    public String getLastRenewalDate() {
        return lastRenewalDate;
    }

    public void setLastRenewalDate(String lastRenewalDate) {
        this.lastRenewalDate = lastRenewalDate;
    }


    public String getRemainingBalance() {
        return remainingBalance;
    }


    public String getRenewStatus() {
        return renewStatus;
    }


    public int getServiceID() {
        return serviceID;
    }


    public String getServiceName() {
        return serviceName;
    }


    public String getServiceStatus() {
        return serviceStatus;
    }

    public void setServiceStatus(String serviceStatus) {
        this.serviceStatus = serviceStatus;
    }

    public int getServiceTypeid() {
        return serviceTypeid;
    }

    public void setServiceTypeid(int serviceTypeid) {
        this.serviceTypeid = serviceTypeid;
    }


    /**
     * Returns the value as stored; the setter accepts any object, so a value set here need not
     * match the shape Gson would produce.
     */
    public Object getQuota() {
        return quota;
    }

    public void setQuota(Object quota) {
        this.quota = quota;
    }


    public int getSubscriptionid() {
        return subscriptionid;
    }

    public void setSubscriptionid(int subscriptionid) {
        this.subscriptionid = subscriptionid;
    }
}
