/*
 * Static logging helpers: errors always log with a stack trace, debug messages only when bDebug is
 * set.
 */
package org.cocos2dx.plugin;

import android.util.Log;

public class PluginBase {
	
	protected static boolean bDebug = false;
	
	protected static void LogE(String tag, String msg, Exception e) {
		Log.e(tag, msg, e);
		e.printStackTrace();
	}
	
	protected static void LogD(String tag, String msg) {
		if (bDebug) {
			Log.d(tag, msg);
		}
	}
}
