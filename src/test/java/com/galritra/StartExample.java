package com.galritra;

import android.app.Activity;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.concurrent.TimeUnit;

import org.cocos2dx.lib.GameNatives;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

/**
 * The start (README): plays the host's part only. It launches the manifest's launcher activity,
 * prints what the screen shows, then, as the system would, sends a memory warning and lets the
 * clock run, and prints each notification that reached the game's native side.
 */
@RunWith(RobolectricTestRunner.class)
public class StartExample {

    @Test
    public void start() throws Exception {
        GameNatives.calls.clear();
        Activity activity = PlatformStartTest.launch().setup().get();
        ViewGroup content = activity.findViewById(android.R.id.content);
        System.out.println("Launched " + activity.getClass().getName());
        System.out.println("Screen shows: " + ((TextView) content.getChildAt(0)).getText());

        RuntimeEnvironment.getApplication().onLowMemory();
        ShadowLooper.idleMainLooper(11, TimeUnit.SECONDS);
        for (String call : GameNatives.calls) {
            System.out.println("Game got: " + call);
        }
    }
}
