/*
 * Stand-in for Facebook's app-events constants: the parameter names the game's code uses.
 */
package com.facebook.appevents;

public class AppEventsConstants {

    public static final String EVENT_PARAM_CONTENT_ID = "fb_content_id";
}
