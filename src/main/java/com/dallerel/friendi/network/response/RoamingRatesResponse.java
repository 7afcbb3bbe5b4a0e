package com.dallerel.friendi.network.response;

import com.dallerel.friendi.util.expandable.Model.ParentListItem;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

import lombok.Getter;
import lombok.Setter;

/**
 * GET cms/roaming_top_10 and cms/roaming_all: {"cards": [[Card, ...], ...]}.
 */
@Getter
public class RoamingRatesResponse {

    @SerializedName("cards")
    private List<List<Card>> cards;

    /**
     * One roaming group. As an expandable item its children are two-column rows: the table head
     * first (the header row), then the table rows.
     */
    @Getter
    @Setter
    public static class Card implements ParentListItem {

        @SerializedName("title")
        private String title;
        @SerializedName("value")
        private String value;
        @SerializedName("table_head")
        private List<String> tableHead;
        @SerializedName("table_rows")
        private List<List<String>> tableRows;

        @Override
        public List<?> getChildItemList() {
            List<List<String>> rows = new ArrayList<>();
            if (tableHead != null) {
                rows.add(tableHead);
            }
            if (tableRows != null) {
                rows.addAll(tableRows);
            }
            return rows;
        }

        @Override
        public boolean isInitiallyExpanded() {
            return false;
        }
    }
}
