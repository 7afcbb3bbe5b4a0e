/*
 * Realm model that holds a web page's content for offline use, with its language, keyed by an
 * integer id. The static constants give the ids for the roaming and data-roaming pages in each
 * language, plus style and script pages.
 */
package com.dallerel.friendi.realm.model;

import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

public class RealmWebPage extends RealmObject {

    /**
     * Each constant has a different value, so pages saved under them never replace one another.
     */
    public static int ROAMING_ARABIC = 2;
    public static int ROAMING_ENGLISH = 1;
    public static int ROAMING_STYLE = 3;

    public static int DATA_ROAMING_ARABIC= 5;
    public static int DATA_ROAMING_ENGLISH = 4;
    public static int DATA_SCRIPT = 6;

    /**
     * Primary key used by addOfflineWebPage and getWebPage.
     */
    @PrimaryKey
    private int id;
    private String webContent;
    private String lang;

    public RealmWebPage(){}

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getWebContent() {
        return webContent;
    }

    public void setWebContent(String webContent) {
        this.webContent = webContent;
    }

    public String getLang() {
        return lang;
    }

    public void setLang(String lang) {
        this.lang = lang;
    }
}
