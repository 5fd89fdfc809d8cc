/* Stand-in for the Zendesk SDK's Logger (a help-desk service): logs whether debug logging is on. */
package com.zendesk.logger;

import android.util.Log;

public class Logger {

    public static void setLoggable(boolean loggable) {
        Log.i("Zendesk", "setLoggable " + loggable);
    }
}
