/*
 * Middle layer of the redeem reply: Gson maps the JSON "response" object inside "data" here.
 */
package com.dallerel.friendi.network.response.redeem;

import com.google.gson.annotations.SerializedName;

public class Data {

    @SerializedName("response")
    private Response mResponse;

    public Response getResponse() {
        return mResponse;
    }

    public void setResponse(Response mResponse) {
        this.mResponse = mResponse;
    }

}
