/*
 * One saved bank card parsed from the card list. It is Serializable and implements Model with a
 * fixed type code.
 */
package com.dallerel.friendi.network.response.credit.bankcardlist;

import com.dallerel.friendi.common.Model;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

import lombok.Data;

@Data
public class BankCard implements Model, Serializable {

    @SerializedName("ALIAS")
    private String alias;

    @SerializedName("CARDNO")
    private String cardNumber;

    @SerializedName("CardType")
    private String cardType;

    @SerializedName("ExpiryDate")
    private String expiryDate;

    @SerializedName("HolderName")
    private String holderName;

    /**
     * Primitive fields keep their defaults of 0 and false when their keys are missing from the
     * JSON.
     */
    @SerializedName("ID")
    private long id;

    @SerializedName("IsActive")
    private boolean active;

    @SerializedName("IsDefault")
    private boolean defaultCard;

    /**
     * Every BankCard reports the same constant type code, whatever its field values.
     */
    @Override
    public int getType() {
        return 6;
    }

}
