package com.dallerel.friendi.network.response;

import com.dallerel.friendi.util.expandable.Model.ParentListItem;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

/**
 * GET cms/roaming_top_10 and cms/roaming_all: {"cards": [[Card, ...], ...]}.
 */
public class RoamingRatesResponse {

    @SerializedName("cards")
    private List<List<Card>> cards;

    public List<List<Card>> getCards() {
        return cards;
    }

    /**
     * One roaming group. As an expandable item its children are two-column rows: the table head
     * first (the header row), then the table rows.
     */
    public static class Card implements ParentListItem {

        @SerializedName("title")
        private String title;
        @SerializedName("value")
        private String value;
        @SerializedName("table_head")
        private List<String> tableHead;
        @SerializedName("table_rows")
        private List<List<String>> tableRows;

        public String getTitle() {
            return title;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public String getValue() {
            return value;
        }

        public void setValue(String value) {
            this.value = value;
        }

        public List<String> getTableHead() {
            return tableHead;
        }

        public void setTableHead(List<String> tableHead) {
            this.tableHead = tableHead;
        }

        public List<List<String>> getTableRows() {
            return tableRows;
        }

        public void setTableRows(List<List<String>> tableRows) {
            this.tableRows = tableRows;
        }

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
