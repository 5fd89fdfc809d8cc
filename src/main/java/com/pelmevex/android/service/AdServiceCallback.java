package com.pelmevex.android.service;

/** What an ad's page may ask of the ad screen besides commands. */
public interface AdServiceCallback {

    void vibrate(long millis);

    void addCalendarEvent(long start, long end, String title, String description, String location);
}
