package org.cocos2dx.plugin;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import org.cocos2dx.lib.Cocos2dxActivity;

/**
 * Creates the plugins that the game asks for by class name and hands their results back to the
 * game's native code on the GL thread.
 */
public class PluginWrapper {

    protected static final String TAG = "PluginWrapper";

    private static Context sContext = null;
    private static Handler sMainThreadHandler = null;

    public static void init(Context context) {
        sContext = context;
        sMainThreadHandler = new Handler(Looper.getMainLooper());
    }

    public static Context getContext() {
        return sContext;
    }

    /**
     * Called by the game: creates the plugin through its (Context) constructor, or answers null.
     */
    public static Object initPlugin(String classFullName) {
        try {
            Class<?> c = Class.forName(classFullName.replace('/', '.'));
            return c.getDeclaredConstructor(Context.class).newInstance(sContext);
        } catch (Exception e) {
            Log.e(TAG, "Could not create plugin " + classFullName, e);
            return null;
        }
    }

    /**
     * Called by the game after initPlugin: the plugin's kind, its public PluginType field (its
     * interface's), or -1 when it has none.
     */
    public static int getPluginType(Object plugin) {
        try {
            return plugin.getClass().getField("PluginType").getInt(plugin);
        } catch (Exception e) {
            Log.e(TAG, "No plugin type for " + plugin, e);
            return -1;
        }
    }

    public static void onResult(Object plugin, final int code, final String method, final String msg, final String data) {
        final String className = plugin == null ? "" : plugin.getClass().getName();
        Runnable r = new Runnable() {
            @Override
            public void run() {
                nativeOnResult(className, code, method, msg, data);
            }
        };
        if (sContext instanceof Cocos2dxActivity) {
            ((Cocos2dxActivity) sContext).runOnGLThread(r);
        } else {
            runOnMainThread(r);
        }
    }

    public static void runOnMainThread(Runnable r) {
        if (sMainThreadHandler == null) {
            sMainThreadHandler = new Handler(Looper.getMainLooper());
        }
        sMainThreadHandler.post(r);
    }

    public static void runOnNewThread(Runnable r) {
        new Thread(r).start();
    }

    private static native void nativeOnResult(String className, int code, String method, String msg, String data);
}
