package com.dallerel.friendi.realm.model;

import io.realm.RealmObject;

/**
 * One two-column table row: left is cell 0 and right is cell 1 as split by convertTableRows.
 */
public class TableRows extends RealmObject {

    private String left;
    private String right;

    public TableRows(){}

    public String getRight() {
        return right;
    }

    public void setRight(String right) {
        this.right = right;
    }

    public String getLeft() {
        return left;
    }

    public void setLeft(String left) {
        this.left = left;
    }

}
