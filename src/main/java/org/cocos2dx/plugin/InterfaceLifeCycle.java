/*
 * Lists the Activity callbacks that a plugin wrapper can receive, in the shapes Android gives
 * them; onActivityResult and onBackPressed are the only ones that hand a boolean back to their
 * caller.
 */
package org.cocos2dx.plugin;

import android.content.Intent;
import android.os.Bundle;

/**
 * Activity events that PluginLifeCycleListeners hands on to the plugins' wrappers.
 */
public interface InterfaceLifeCycle {

    public void onCreate(Bundle savedInstanceState);
    public void onStart();
    public void onStop();
    public void onPause();
    public void onResume();
    public void onRestart();
    public void onDestroy();
    public boolean onActivityResult(int requestCode, int resultCode, Intent data);
    public boolean onBackPressed();
    public void onSaveInstanceState(Bundle outState);
}
