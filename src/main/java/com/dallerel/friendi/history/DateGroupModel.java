/*
 * Header row placed before each day's entries; it carries only a date and no history entry, so
 * getData() returns null.
 */
package com.dallerel.friendi.history;

import java.util.Date;

import lombok.Data;

@Data
public class DateGroupModel extends HistoryDataWrapper {
    private final Date date;

    public DateGroupModel(Date date) {
        super(null);
        this.date = date;
    }

    @Override
    public int getType() {
        return 7;
    }

}
