/*
 * Gson maps the remote business configuration into three parts: payment settings, feature flags
 * and force-update data. Lombok generates the getters, and shouldUpdate reads the update part's
 * major flag.
 */
package com.dallerel.friendi.network.response.businessConfig;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import lombok.Getter;

@Getter
public class BusinessConfig {

    @SerializedName(value = "payfort")
    @Expose
    private Payfort payfort;

    @SerializedName(value = "features")
    @Expose
    private Features features;

    @SerializedName(value = "force_update")
    @Expose
    private ForceUpdateResponse forceUpdate;

    /**
     * Throws NullPointerException when the force_update key was absent, since the field stays
     * null.
     */
    public Boolean shouldUpdate() {
        return getForceUpdate().getIsMajor();
    }

}
