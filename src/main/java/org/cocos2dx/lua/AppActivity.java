package org.cocos2dx.lua;

import android.os.Bundle;

import com.galritra.PlatformActivity;

public class AppActivity extends PlatformActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
}
