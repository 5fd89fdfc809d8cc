/*
 * Static registry that fans Android lifecycle callbacks out to plugins. Plugins join one general
 * set and, separately, one insertion-ordered set per callback through the matching add method.
 * Each instance onX method walks its set and forwards the call to every listener in registration
 * order. The last Activity and saved Bundle given are also kept in static fields for plugins to
 * fetch. All state is static, so every instance of this class dispatches to the same listeners.
 */
package org.cocos2dx.plugin;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.Set;

public class PluginLifeCycleListeners {

    /**
     * Used only for the no-match message in getPlugin.
     */
    private static final String TAG = "AdsChartboost";
    /**
     * Membership here subscribes to no callback; only the per-callback sets below are dispatched
     * to. LinkedHashSet keeps insertion order and ignores a second add of an equal object.
     */
    private static Set<InterfaceLifeCycle> plugins = new LinkedHashSet<InterfaceLifeCycle>();
    private static Set<InterfaceLifeCycle> onCreateListeners = new LinkedHashSet<InterfaceLifeCycle>();
    private static Set<InterfaceLifeCycle> onActivityResultListeners = new LinkedHashSet<InterfaceLifeCycle>();
    private static Set<InterfaceLifeCycle> onStartListeners = new LinkedHashSet<InterfaceLifeCycle>();
    private static Set<InterfaceLifeCycle> onStopListeners = new LinkedHashSet<InterfaceLifeCycle>();
    private static Set<InterfaceLifeCycle> onPauseListeners = new LinkedHashSet<InterfaceLifeCycle>();
    private static Set<InterfaceLifeCycle> onResumeListeners = new LinkedHashSet<InterfaceLifeCycle>();
    private static Set<InterfaceLifeCycle> onRestartListeners = new LinkedHashSet<InterfaceLifeCycle>();
    private static Set<InterfaceLifeCycle> onDestroyListeners = new LinkedHashSet<InterfaceLifeCycle>();
    private static Set<InterfaceLifeCycle> onSaveInstanceStateListeners = new LinkedHashSet<InterfaceLifeCycle>();

    /**
     * Null until setActivity runs; each call replaces the previous value.
     */
    private static Activity mActivity = null;
    private static Bundle savedInstanceStateRef = null;

    /**
     * Holds only the reference given; nothing in this class clears it.
     */
    public static void setSavedInstanceState(Bundle savedInstanceState) {
        savedInstanceStateRef = savedInstanceState;
    }

    public static Bundle getSavedInstanceState() {
        return savedInstanceStateRef;
    }

    public static void setActivity(Activity activity) {
        mActivity = activity;
    }

    public static Activity getActivity() {
        return mActivity;
    }

    public static void registerPlugin(InterfaceLifeCycle plugin) {
        plugins.add(plugin);
    }

    /**
     * Returns the field itself rather than a copy, so changes made by callers alter the registry.
     */
    public static Set<InterfaceLifeCycle> getRegisteredPlugins() {
        return plugins;
    }

    /**
     * Compares each trimmed simple class name with name exactly and case-sensitively, logging one
     * line for every plugin checked before a match. With Foo then OmniataWrapper registered,
     * OmniataWrapper logs once and returns the second; an unknown name or an empty set returns
     * null.
     */
    public InterfaceLifeCycle getPlugin(String name)
    {
        InterfaceLifeCycle pl;
        Set<InterfaceLifeCycle> plugins = getRegisteredPlugins();

        for (Iterator<InterfaceLifeCycle> i = plugins.iterator(); i.hasNext(); ) {
            pl = i.next();
            if (pl.getClass().getSimpleName().toString().trim().equals(name))
            {
                return pl;
            }
            else Log.i(TAG, "No matching plugin");
        }
        return null;
    }

    /**
     * OnCreate
     */
    public static void addOnCreateListener(InterfaceLifeCycle listener) {
        // Adding a listener already present changes neither the set nor its order; the same holds
        // for every add method below.
        onCreateListeners.add(listener);
    }

    public static Set<InterfaceLifeCycle> getOnCreateListeners() {
        return onCreateListeners;
    }

    /**
     * OnActivityResult
     */
    public static void addOnActivityResultListener(InterfaceLifeCycle listener) {
        onActivityResultListeners.add(listener);
    }

    public static Set<InterfaceLifeCycle> getOnActivityResultListeners() {
        return onActivityResultListeners;
    }

    /**
     * OnStart
     */
    public static void addOnStartListener(InterfaceLifeCycle listener) {
        onStartListeners.add(listener);
    }

    public static Set<InterfaceLifeCycle> getOnStartListeners() {
        return onStartListeners;
    }

    /**
     * OnStop
     */
    public static void addOnStopListener(InterfaceLifeCycle listener) {
        onStopListeners.add(listener);
    }

    public static Set<InterfaceLifeCycle> getOnStopListeners() {
        return onStopListeners;
    }

    /**
     * OnPause
     */
    public static void addOnPauseListener(InterfaceLifeCycle listener) {
        onPauseListeners.add(listener);
    }

    public static Set<InterfaceLifeCycle> getOnPauseListeners() {
        return onPauseListeners;
    }

    /**
     * OnResume
     */
    public static void addOnResumeListener(InterfaceLifeCycle listener) {
        onResumeListeners.add(listener);
    }

    public static Set<InterfaceLifeCycle> getOnResumeListeners() {
        return onResumeListeners;
    }

    /**
     * OnRestart
     */
    public static void addOnRestartListener(InterfaceLifeCycle listener) {
        onRestartListeners.add(listener);
    }

    public static Set<InterfaceLifeCycle> getOnRestartListeners() {
        return onRestartListeners;
    }

    /**
     * OnDestroy
     */
    public static void addOnDestroyListener(InterfaceLifeCycle listener) {
        onDestroyListeners.add(listener);
    }

    public static Set<InterfaceLifeCycle> getOnDestroyListeners() {
        return onDestroyListeners;
    }

    /**
     * OnSaveInstanceState
     */
    public static void addOnSaveInstanceStateListener(InterfaceLifeCycle listener) {
        onSaveInstanceStateListeners.add(listener);
    }

    public static Set<InterfaceLifeCycle> getOnSaveInstanceStateListeners() {
        return onSaveInstanceStateListeners;
    }

    /**
     * Method calls
     */

    public void onCreate(Bundle savedInstanceState) {
        Set<InterfaceLifeCycle> set = getOnCreateListeners();

        // Listeners run in the order they were first added; an exception from one stops the rest.
        // Adding to this set from inside a callback makes the iterator throw
        // ConcurrentModificationException.
        for (InterfaceLifeCycle listener : set) {
            listener.onCreate(savedInstanceState);
        }
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Set<InterfaceLifeCycle> set = getOnActivityResultListeners();

        // Each listener's boolean result is ignored, so every listener runs even after one returns
        // true.
        for (InterfaceLifeCycle listener : set) {
            listener.onActivityResult(requestCode, resultCode, data);
        }
    }

    public void onStart() {
        Set<InterfaceLifeCycle> set = getOnStartListeners();

        for (InterfaceLifeCycle listener : set) {
            listener.onStart();
        }
    }

    public void onStop() {
        Set<InterfaceLifeCycle> set = getOnStopListeners();

        for (InterfaceLifeCycle listener : set) {
            listener.onStop();
        }
    }

    public void onPause() {
        Set<InterfaceLifeCycle> set = getOnPauseListeners();

        for (InterfaceLifeCycle listener : set) {
            listener.onPause();
        }
    }

    public void onResume() {
        Set<InterfaceLifeCycle> set = getOnResumeListeners();

        for (InterfaceLifeCycle listener : set) {
            listener.onResume();
        }
    }

    public void onRestart() {
        Set<InterfaceLifeCycle> set = getOnRestartListeners();

        for (InterfaceLifeCycle listener : set) {
            listener.onRestart();
        }
    }

    public void onDestroy() {
        Set<InterfaceLifeCycle> set = getOnDestroyListeners();

        for (InterfaceLifeCycle listener : set) {
            listener.onDestroy();
        }
    }

    public void onSaveInstanceState(Bundle outState) {
        Set<InterfaceLifeCycle> set = getOnSaveInstanceStateListeners();

        // Every listener receives the same outState object, so later listeners see, and can
        // overwrite, keys written by earlier ones.
        for (InterfaceLifeCycle listener : set) {
            listener.onSaveInstanceState(outState);
        }
    }
}
