/*
 * Realm model for one roaming rate card: title, value, header cells, two-column rows, and the
 * language and list position it was saved with. Title is the primary key, so a card saved in one
 * language replaces any stored card with the same title in another. RealmTop10 has the same layout
 * in its own table.
 */
package com.dallerel.friendi.realm.model;

import io.realm.RealmList;
import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

public class RealmCard extends RealmObject {

    @PrimaryKey
    private String title;
    private String value;
    private RealmList<String> tableHead;
    private RealmList<TableRows> tableRows;
    private boolean top10;
    private int id;
    private String lang;

    /**
     * The lists start as null and stay null until the setters fill them, so the getters return
     * null for a card saved without them.
     */
    public RealmCard() {
        this.tableHead = null;
        this.tableRows = null;
    }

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

    public RealmList<String> getTableHead() {
        return tableHead;
    }

    public void setTableHead(RealmList<String> tableHead) {
        this.tableHead = tableHead;
    }

    public RealmList<TableRows> getTableRows() {
        return tableRows;
    }

    public void setTableRows(RealmList<TableRows> tableRows) {
        this.tableRows = tableRows;
    }

    public void setId(int id) {
        this.id = id;
    }

    public boolean isTop10() {
        return top10;
    }

    public void setTop10(boolean top10) {
        this.top10 = top10;
    }

    public String getLang() {
        return lang;
    }

    public void setLang(String lang) {
        this.lang = lang;
    }
}
