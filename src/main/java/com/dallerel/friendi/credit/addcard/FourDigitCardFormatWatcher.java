package com.dallerel.friendi.credit.addcard;

import android.text.Editable;
import android.text.TextWatcher;

/**
 * Groups the card number's digits in fours with a space between groups as the user types, for
 * example "4111111111" becomes "4111 1111 11". Other characters are dropped. Readers remove the
 * spaces again.
 */
public class FourDigitCardFormatWatcher implements TextWatcher {

    private static final char SEPARATOR = ' ';

    private boolean formatting;

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        if (formatting) {
            return;
        }
        StringBuilder formatted = new StringBuilder();
        int digits = 0;
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            if (Character.isDigit(c)) {
                if (digits > 0 && digits % 4 == 0) {
                    formatted.append(SEPARATOR);
                }
                formatted.append(c);
                digits++;
            }
        }
        if (!formatted.toString().equals(s.toString())) {
            formatting = true;
            s.replace(0, s.length(), formatted);
            formatting = false;
        }
    }
}
