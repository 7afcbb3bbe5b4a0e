/*
 * Realm model with the same fields as RealmCard, kept in its own table for the top-10 list.
 * Because it is a separate class, its title key is separate too, so top-10 cards and full-list
 * cards with equal titles never overwrite each other. Title is still unique within this table
 * across languages.
 */
package com.dallerel.friendi.realm.model;

import io.realm.RealmList;
import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

public class RealmTop10 extends RealmObject {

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
     * null when no rows were saved.
     */
    public RealmTop10(){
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
