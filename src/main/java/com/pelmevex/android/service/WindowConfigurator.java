package com.pelmevex.android.service;

import android.app.Activity;
import android.view.Window;
import android.view.WindowManager;

/** Makes the ad screen full screen, without a title. */
public class WindowConfigurator {

    public static void configure(Activity activity) {
        activity.requestWindowFeature(Window.FEATURE_NO_TITLE);
        activity.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }
}
