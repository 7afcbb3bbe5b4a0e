/*
 * Holds an error message and code; code -3 or 3 gives key "error_3".
 */
package com.dallerel.friendi.network.response;

import lombok.Data;

@Data
public class ErrorResponse {

    private String error;
    private int code;

    public String lokalizationKey() {
        return "error_" + Math.abs(code);
    }
}
