/*
 * Holds two amounts that Gson reads from the eligible_amount and loan_amount keys, kept as
 * strings, while Lombok generates the accessors, equals, hashCode and toString.
 */
package com.dallerel.friendi.network.response;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.Setter;
import lombok.ToString;

@ToString
@EqualsAndHashCode
@Setter
@Getter
public class SosResponse {
    @Expose
    @SerializedName("eligible_amount")
    private String eligibleAmount;

    @Expose
    @SerializedName("loan_amount")
    private String loanAmount;
}
