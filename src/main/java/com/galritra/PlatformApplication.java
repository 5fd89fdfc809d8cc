/*
 * Forwards low-memory callbacks to PlatformActivity as "applicationDidReceiveMemoryWarning" and,
 * ten seconds later, as "memoryWarningTimerElapsed". onLowMemory records the start time and starts
 * a Handler loop that checks again every 500 ms.
 */
package com.galritra;

import android.app.Application;
import android.os.Handler;
import android.util.Log;

public class PlatformApplication extends Application {
	
	protected String TAG = "PlatformApplication";
    private long startTime = 0;
    private Handler timerHandler;

    private Runnable timerRunnable = new Runnable() {

        @Override
        public void run() {
            long millis = System.currentTimeMillis() - startTime;
            int seconds = (int) (millis / 1000);

            // Whole seconds: at 9,999 ms seconds is 9 and the check repeats, and from 10,000 ms
            // the timer ends.
            if (seconds < 10) {
            	timerHandler.postDelayed(this, 500);
            } else {
                PlatformApplication.this.onLowMemoryComplete();
            }
        }

    };
	
	@Override
	public void onCreate() {
		super.onCreate();
	}

    @Override
    public void onLowMemory() {
        Log.i(TAG, "onLowMemory");

        // A new warning restarts the ten-second window instead of running two timers.
        if (timerHandler != null) {
        	timerHandler.removeCallbacks(timerRunnable);
            timerHandler = null;
        }

        startTime = System.currentTimeMillis();
    	timerHandler = new Handler();
    	timerHandler.postDelayed(timerRunnable, 0);
    	
    	PlatformActivity.postNotificationJava("applicationDidReceiveMemoryWarning", "");
    	
    	super.onLowMemory();    	
    }
    
    public void onLowMemoryComplete() {
    	timerHandler.removeCallbacks(timerRunnable);
        timerHandler = null;
    	PlatformActivity.postNotificationJava("memoryWarningTimerElapsed", "");
    }
}
