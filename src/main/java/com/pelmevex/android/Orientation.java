package com.pelmevex.android;

/**
 * Screen orientation as reported to an ad's script, in degrees (the window.orientation values).
 */
public enum Orientation {
    PORTRAIT(0),
    LANDSCAPE_LEFT(90),
    PORTRAIT_UPSIDE_DOWN(180),
    LANDSCAPE_RIGHT(-90);

    private final int value;

    Orientation(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
