/*
 * Sets up Firebase Analytics for this activity and, when Platform.isAmazon() returns false, starts
 * the Mobile Ads SDK, both before the parent activity's onCreate runs.
 */
package org.cocos2dx.lua;

import android.os.Bundle;

import com.google.android.gms.ads.MobileAds;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.galritra.Platform;

public class FlutterActivity extends AppActivity {
    private FirebaseAnalytics mFirebaseAnalytics;
    private static final String TAG = "FlutterActivity";

    @Override
	protected void onCreate(Bundle savedInstanceState) {
        // 初始化firebase analytics特例
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);
        if (!Platform.isAmazon()) {
            MobileAds.initialize(this); //admob 初始化
        }
		// The parent onCreate runs last, so analytics and ads are already set up when it starts.
		super.onCreate(savedInstanceState);
    }

    
}
