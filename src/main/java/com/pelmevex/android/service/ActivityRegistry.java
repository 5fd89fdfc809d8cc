package com.pelmevex.android.service;

import android.app.Activity;

import com.pelmevex.android.service.core.Logger;

/** Notes each ad screen that is created. */
public class ActivityRegistry {

    public static void register(Activity activity) {
        Logger.debug("ad screen created: " + activity);
    }
}
