/*
 * Identifies a card brand by testing the number against each brand's regex in enum order, and
 * gives the brand's list icon.
 */
package com.dallerel.friendi.util;

import com.dallerel.friendi.R;

import java.util.regex.Pattern;

public class CreditCardValidator {

    public enum CreditCardType {
        /**
         * Each pattern checks a prefix plus a minimum number of digits, so partial input can
         * already match. For example, "4111111" (seven digits) matches VISA. For MASTER_CARD,
         * "5212345" matches while "5612345" does not.
         */
        VISA("^4[0-9]{6,}$", 16, R.drawable.ic_card_list_visa),

        MASTER_CARD(
                "^5[1-5][0-9]{5,}$", 16, R.drawable.ic_card_list_master);

        private final Pattern pattern;
        private final int length;
        private final int icon;

        CreditCardType(String pattern, int length, int icon) {
            this.pattern = Pattern.compile(pattern);
            this.length = length;
            this.icon = icon;
        }

        public boolean validate(String number) {
            return pattern.matcher(number).matches();
        }

        public int getIcon() {
            return icon;
        }
    }

    /**
     * Returns the first matching type, or null for null or unmatched input. Spaces or dashes in
     * number make every pattern fail.
     */
    public static CreditCardType getCreditCardType(String number) {
        if (number == null) {
            return null;
        }
        for (CreditCardType type : CreditCardType.values()) {
            if (type.validate(number)) {
                return type;
            }
        }
        return null;
    }
}
