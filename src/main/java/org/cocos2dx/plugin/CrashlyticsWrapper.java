/*
 * Shared instance that starts Crashlytics, with NDK crash support, through Fabric and forwards
 * breadcrumbs and user metadata to it. setPluginContext keeps the first context and registers the
 * wrapper, but every lifecycle callback is empty. configDeveloperInfo ignores its table and calls
 * start, which reads the stored context, so setPluginContext has to run before it. A static
 * isInited flag makes breadcrumbs sent before start have no effect.
 */
package org.cocos2dx.plugin;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.crashlytics.android.Crashlytics;
import com.crashlytics.android.ndk.CrashlyticsNdk;

import io.fabric.sdk.android.Fabric;

import java.util.Hashtable;

public class CrashlyticsWrapper implements InterfaceLifeCycle {

	protected static final String TAG = "CrashlyticsWrapper";

	private static CrashlyticsWrapper mAdapter = null;
	private static CrashReportingCrashlytics ccRef = null;

	/**
	 * Static, set only by start and never cleared.
	 */
	private static boolean isInited = false;
	private Context context;
	private boolean debug = false;

	protected CrashlyticsWrapper() {
	}

	public void setPluginContext(Context context) {
		// The first context is kept; later calls change nothing.
		if (this.context == null) {
			this.context = context;
			// Only registers the plugin; unlike ChartboostWrapper, it adds no lifecycle listeners.
			PluginLifeCycleListeners.registerPlugin(this);
		}
	}

	public void setCrashRef(CrashReportingCrashlytics crashRef) {
		CrashlyticsWrapper.ccRef = crashRef;
	}

	public static CrashlyticsWrapper getSharedWrapper() {
		if (mAdapter == null) {
			mAdapter = new CrashlyticsWrapper();
		}
		return mAdapter;
	}

	/**
	 * devInfo is not read, so its keys have no effect, and each call runs start again.
	 */
	public void configDeveloperInfo(Hashtable<String, String> devInfo) {
		start();
	}

	public void start() {
		// context must already be set, or this line throws NullPointerException; Fabric receives
		// the application context, not the stored one.
		Fabric.with(context.getApplicationContext(), new Crashlytics(), new CrashlyticsNdk());
        isInited = true;
	}

	public void leaveBreadcrumb(String crumb) {
		if(isInited) {
			Crashlytics.log(crumb);
		}
	}

	public void setUserMetadata(String attributeName, String attrValue) {
		// Names match without regard to case, so "ID", "Email" and "UserName" go to the dedicated
		// user fields. Any other name becomes a custom key, so ("level", "12") calls
		// setString("level", "12"). attributeName must not be null.
		if(attributeName.equalsIgnoreCase("id"))
			Crashlytics.setUserIdentifier(attrValue);
		else if(attributeName.equalsIgnoreCase("email"))
			Crashlytics.setUserEmail(attrValue);
		else if(attributeName.equalsIgnoreCase("username"))
			Crashlytics.setUserName(attrValue);
		else
			Crashlytics.setString(attributeName, attrValue);
	}

	// Lifecycle management

	@Override
	public void onCreate(Bundle bundle) {
	}

	@Override
	public void onStart() {
	}

	@Override
	public void onStop() {
	}

	@Override
	public void onPause() {
	}

	@Override
	public void onResume() {
	}

	@Override
	public void onRestart() {
	}

	@Override
	public void onDestroy() {
	}

	@Override
	public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
		// Always false; activity results are not handled here.
		return false;
	}

	@Override
	public boolean onBackPressed() {
		// Always false; back presses are not handled here.
		return false;
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
	}

	/**
	 * Fixed strings, not read from the SDK.
	 */
	public String getSDKVersion() {
		return "2.5.1";
	}

	public String getPluginVersion() {
		return "0.1";
	}

	public void setDebugMode(boolean isDebugMode) {
		this.debug = isDebugMode;
	}
}
