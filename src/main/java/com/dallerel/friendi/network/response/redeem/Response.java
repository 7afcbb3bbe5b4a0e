/*
 * Gson fills these boxed fields from the inner object of a redeem reply, and the promo screens
 * branch on the success flag to show either message.
 */
package com.dallerel.friendi.network.response.redeem;

import com.google.gson.annotations.SerializedName;

/**
 * The Promo code redeem response class.
 */

public class Response {

    @SerializedName("Code")
    private Long mCode;

    @SerializedName("ErrorMessage")
    private String mErrorMessage;

    /**
     * Boxed, so a missing key stays null; the promo screens treat only an explicit false as
     * failure, so null counts as success.
     */
    @SerializedName("IsSuccess")
    private Boolean mIsSuccess;

    @SerializedName("SuccessMessage")
    private String mSuccessMessage;

    public Long getCode() {
        return mCode;
    }

    public void setCode(Long mCode) {
        this.mCode = mCode;
    }

    public String getErrorMessage() {
        return mErrorMessage;
    }

    public void setErrorMessage(String mErrorMessage) {
        this.mErrorMessage = mErrorMessage;
    }

    public Boolean getIsSuccess() {
        return mIsSuccess;
    }

    public void setIsSuccess(Boolean mIsSuccess) {
        this.mIsSuccess = mIsSuccess;
    }

    public String getSuccessMessage() {
        return mSuccessMessage;
    }

    public void setSuccessMessage(String mSuccessMessage) {
        this.mSuccessMessage = mSuccessMessage;
    }

}
