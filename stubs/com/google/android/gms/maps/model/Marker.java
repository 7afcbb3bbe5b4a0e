package com.google.android.gms.maps.model;

/**
 * Stand-in for Google Maps' Marker (play-services-maps needs Google Play services, which no machine
 * here has). A marker on the map, reading the options it was added with.
 */
public final class Marker {
    private final MarkerOptions options;

    public Marker(MarkerOptions options) {
        this.options = options;
    }

    public String getTitle() {
        return options.getTitle();
    }

    public String getSnippet() {
        return options.getSnippet();
    }
}
