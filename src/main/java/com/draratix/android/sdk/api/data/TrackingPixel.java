/*
 * An immutable pair of a name and a URL, set once in the constructor and only read through the
 * getters.
 */
package com.draratix.android.sdk.api.data;

public final class TrackingPixel {
    private final String name;
    private final String url;

    public TrackingPixel(String name, String url) {
        this.name = name;
        this.url = url;
    }

    public String getName() {
        return name;
    }

    public String getUrl() {
        return url;
    }
}
