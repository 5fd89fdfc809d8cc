/*
 * Serves as the base activity of a cocos2d-x game. Each lifecycle callback, activity result and
 * saved state is forwarded to the registered plugins through one PluginLifeCycleListeners, and the
 * back key goes to the plugins first. The latest created instance is kept in a static field, which
 * static helpers use to post JSON notifications to native code on the GL thread and to ask for
 * runtime permissions. A notification payload in the launching intent or a new intent is posted to
 * the game once.
 */
package com.galritra;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Log;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.plugin.InterfaceLifeCycle;
import org.cocos2dx.plugin.PluginLifeCycleListeners;
import org.cocos2dx.plugin.PluginWrapper;

/**
 * The game's base activity: it joins the plugins to the activity's events and carries the
 * notifications that the Java side posts to the game's native code.
 */
public class PlatformActivity extends Cocos2dxActivity {

	protected static final String TAG = "PlatformActivity";

	/**
	 * Set in onCreate to the latest instance and not cleared in this class; the static helpers
	 * read it.
	 */
	private static PlatformActivity sActivity = null;
	/**
	 * Holds one waiting handler; a second request made before the first answer replaces it, and
	 * the first handler is then not called.
	 */
	private static PermissionResultHandler sPermissionHandler = null;
	private static final int PERMISSION_REQUEST_CODE = 600002;

	private final PluginLifeCycleListeners lifeCycleListeners = new PluginLifeCycleListeners();

	/**
	 * Called once a permission asked for through checkAndRequestPermission is settled; the
	 * handler checks the permission itself.
	 */
	public interface PermissionResultHandler {
		void onResult();
	}

	public static PlatformActivity getActivity() {
		return sActivity;
	}

	public static PlatformActivity getPlatformActivity() {
		return sActivity;
	}

	/**
	 * Hands a notification to the game's native code on the GL thread.
	 */
	public static void postNotificationJava(final String name, final String json) {
		// The log comes before the null check, so a notification sent before onCreate is logged
		// but dropped.
		Log.i(TAG, "postNotificationJava " + name + " " + json);
		if (sActivity == null) {
			return;
		}
		// Queued on the GL thread; the caller returns before native code sees the notification.
		sActivity.runOnGLThread(new Runnable() {
			@Override
			public void run() {
				postNotification(name, json);
			}
		});
	}

	private static native void postNotification(String name, String json);

	public static void checkAndRequestPermission(String permission, PermissionResultHandler handler) {
		// Needs onCreate to have set sActivity. When the permission is already granted, the
		// handler runs at once on the caller's thread.
		if (sActivity.checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED) {
			handler.onResult();
		} else {
			sPermissionHandler = handler;
			sActivity.requestPermissions(new String[] { permission }, PERMISSION_REQUEST_CODE);
		}
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		// Only results for this class's own request code reach the handler. It is cleared before
		// the call, so a handler that asks again can register a new one.
		if (requestCode == PERMISSION_REQUEST_CODE && sPermissionHandler != null) {
			PermissionResultHandler handler = sPermissionHandler;
			sPermissionHandler = null;
			handler.onResult();
		}
	}

	public int getAppIcon() {
		return getApplicationInfo().icon;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Set before the plugins are initialized, so code they run from here already finds the
		// activity through getActivity.
		sActivity = this;
		PluginLifeCycleListeners.setActivity(this);
		PluginLifeCycleListeners.setSavedInstanceState(savedInstanceState);
		PluginWrapper.init(this);
		HttpClient.getInstance().onCreate(savedInstanceState);
		lifeCycleListeners.onCreate(savedInstanceState);
		// A launch from a tapped notification carries the payload in the starting intent.
		postNotificationData(getIntent());
	}

	/** A tapped notification reaches the running game here (NotificationWrapper's intent flags). */
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		postNotificationData(intent);
	}

	/**
	 * Hands a tapped local notification's payload to the game under the extra's own name, once:
	 * the extra is removed.
	 */
	private static void postNotificationData(Intent intent) {
		String data = intent.getStringExtra(NotificationWrapper.NOTIFICATION_DATA);
		if (data != null) {
			// Removed before posting, so a second call with the same intent posts nothing.
			intent.removeExtra(NotificationWrapper.NOTIFICATION_DATA);
			postNotificationJava(NotificationWrapper.NOTIFICATION_DATA, data);
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
		lifeCycleListeners.onStart();
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		lifeCycleListeners.onRestart();
	}

	@Override
	protected void onResume() {
		super.onResume();
		lifeCycleListeners.onResume();
	}

	@Override
	protected void onPause() {
		// On pause, stop and destroy, plugins are told before the framework's own work, the
		// reverse of the order used on create, start and resume.
		lifeCycleListeners.onPause();
		super.onPause();
	}

	@Override
	protected void onStop() {
		lifeCycleListeners.onStop();
		super.onStop();
	}

	@Override
	protected void onDestroy() {
		lifeCycleListeners.onDestroy();
		super.onDestroy();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		lifeCycleListeners.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		lifeCycleListeners.onSaveInstanceState(outState);
	}

	@Override
	public void onBackPressed() {
		// The first plugin that returns true consumes the key: later plugins are not asked and the
		// activity stays open.
		for (InterfaceLifeCycle plugin : PluginLifeCycleListeners.getRegisteredPlugins()) {
			if (plugin.onBackPressed()) {
				return;
			}
		}
		super.onBackPressed();
	}
}
