/*
 * Immutable help menu entry holding string and drawable resource ids. Lombok generates its
 * constructor, getters, equals and hashCode, and getType always returns 3.
 */
package com.dallerel.friendi.help;

import com.dallerel.friendi.common.Model;

import lombok.AllArgsConstructor;
import lombok.Data;

@AllArgsConstructor
@Data
public class HelpItem
        implements Model {

    private final int titleRes;
    private final int iconRes;

    @Override
    public int getType() {
        return 3;
    }
}
