/*
 * Gson fills this dashboard payload with its balance, bundles and business configuration, each
 * read from the JSON key named in its annotation; a missing key leaves its field null.
 */
package com.dallerel.friendi.network.response.dashboard;

import com.dallerel.friendi.network.response.businessConfig.BusinessConfig;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class Data {

    @SerializedName("balance")
    @Expose
    private Balance balance;

    @SerializedName("bundles")
    @Expose
    private Bundles bundles;


    @SerializedName("business_config")
    @Expose
    private BusinessConfig businessConfig;


    public Balance getBalance() {
        return balance;
    }

    public void setBalance(Balance balance) {
        this.balance = balance;
    }

    public Bundles getBundles() {
        return bundles;
    }

    public void setBundles(Bundles bundles) {
        this.bundles = bundles;
    }

    /**
     * No setter exists for this field, so only deserialization assigns it.
     */
    public BusinessConfig getBusinessConfig() {
        return businessConfig;
    }
}
