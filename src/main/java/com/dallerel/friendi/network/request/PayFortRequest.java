package com.dallerel.friendi.network.request;

import com.dallerel.friendi.FriendiApp;
import com.dallerel.friendi.network.response.businessConfig.Payfort;
import com.dallerel.friendi.util.AppLanguage;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Map;
import java.util.TreeMap;

import lombok.Builder;

/**
 * The form of a PayFort tokenization request for one card. The merchant's access code,
 * identifier and return URL come from the business config's payfort section.
 */
@Builder
public class PayFortRequest {

    /**
     * The merchant's SHA request phrase, set in the PayFort account. Nothing in the app or its
     * business config holds it, so it is a setting like NetworkManager.API_URL.
     */
    public static String SHA_REQUEST_PHRASE = "";

    private final String holderName;
    private final String cardNumber;
    /**
     * "MM/YY" as the month and year picker gives it; PayFort takes "YYMM".
     */
    private final String expiryDate;
    private final String cvc;
    private final String merchantReference;

    /**
     * The form fields plus "signature": the SHA-256 hex of the request phrase, the fields other
     * than the card's own as "key=value" sorted by key, and the phrase again.
     */
    public Map<String, String> getRequestedParamsWithShaSign() {
        Payfort payfort = FriendiApp.businessConfig.getPayfort();

        Map<String, String> params = new TreeMap<>();
        params.put("service_command", "TOKENIZATION");
        params.put("access_code", payfort.getAccessCode());
        params.put("merchant_identifier", payfort.getMerchantIdentifier());
        params.put("merchant_reference", merchantReference);
        params.put("language", "ar".equals(AppLanguage.getLanguage(FriendiApp.getInstance())) ? "ar" : "en");
        params.put("return_url", payfort.getReturnURL());

        StringBuilder signed = new StringBuilder(SHA_REQUEST_PHRASE);
        for (Map.Entry<String, String> param : params.entrySet()) {
            signed.append(param.getKey()).append('=').append(param.getValue());
        }
        signed.append(SHA_REQUEST_PHRASE);
        params.put("signature", sha256(signed.toString()));

        params.put("card_number", cardNumber);
        params.put("expiry_date", expiryDate.substring(3) + expiryDate.substring(0, 2));
        params.put("card_security_code", cvc);
        params.put("card_holder_name", holderName);
        return params;
    }

    private static String sha256(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("SHA-256").digest(text.getBytes(StandardCharsets.UTF_8));
            StringBuilder hex = new StringBuilder();
            for (byte b : digest) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
