/*
 * Gson model for a rates reply, where the data array becomes a list of Entry objects, each with a
 * name, url, Card, roaming flag and loc_key. Each Entry also keeps a translated name, set through
 * setTranslatedName, which toString uses in place of the raw name when it is present.
 */
package com.dallerel.friendi.network.response;

import com.dallerel.friendi.network.response.rates.Card;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.Setter;
import lombok.ToString;

@Setter
@Getter
@ToString
@EqualsAndHashCode
public class StandardRatesResponse implements Serializable {

    @SerializedName("data")
    private List<Entry> offers;

    @Setter
    @Getter
    @ToString
    @EqualsAndHashCode
    public static class Entry implements Serializable {
        @SerializedName("name")
        private String name;
        @SerializedName("url")
        private String url;
        @SerializedName("card")
        private Card card;
        @SerializedName("is_roaming")
        private Boolean isRoaming;
        @SerializedName("loc_key")
        private String locKey;

        private String mTranslatedName = null;

        public void setTranslatedName(String name) {
            mTranslatedName = name;
        }

        public String getTranslatedName() {
            return mTranslatedName;
        }

        /**
         * Because toString is written here, Lombok does not generate one, and the result is null
         * when neither the translated name nor name is set.
         */
        @Override
        public String toString() {
            if(getTranslatedName() != null) {
                return getTranslatedName();
            }
            return name;
        }
    }
}
