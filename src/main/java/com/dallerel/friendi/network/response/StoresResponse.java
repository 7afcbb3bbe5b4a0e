/*
 * Gson model for a stores reply whose data object holds two KML strings, the Arabic one under key
 * ar and the English one under en.
 */
package com.dallerel.friendi.network.response;

import com.google.gson.annotations.SerializedName;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.Setter;
import lombok.ToString;

@Setter
@EqualsAndHashCode
@ToString
@Getter
public class StoresResponse {

    private Data data;

    @Setter
    @EqualsAndHashCode
    @ToString
    public class Data {
        @Getter
        @SerializedName("ar")
        private String arabicKml;

        @Getter
        @SerializedName("en")
        private String englishKml;

        /**
         * Returns the English KML in every case, whatever the locale.
         */
        public String getKml() {
            return getEnglishKml();
        }
    }

}
