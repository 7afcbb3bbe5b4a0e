/*
 * Realm model for one offer link with its name, url, roaming flag and language. Name is the
 * primary key, so saving an offer whose name is already stored replaces that record; id holds only
 * the offer's position in its response.
 */
package com.dallerel.friendi.realm.model;

import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;
import io.realm.annotations.RealmClass;

@RealmClass
public class Entry extends RealmObject {

    @PrimaryKey
    private String name;
    /**
     * Written through setId only; no getter reads it back.
     */
    int id;
    private String url;
    private boolean isRoaming;
    private String lang;

    public Entry() {
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public boolean isRoaming() {
        return isRoaming;
    }

    public void setRoaming(boolean roaming) {
        isRoaming = roaming;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getLang() {
        return lang;
    }

    public void setLang(String lang) {
        this.lang = lang;
    }
}
