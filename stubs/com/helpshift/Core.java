/*
 * Stand-in for the Helpshift SDK's Core (a help-desk service). It reaches no server: it keeps
 * whether it is installed and who is logged in, logs each call under the tag "Helpshift", and
 * counts each push from Helpshift as an unread message for Support's notification count.
 * Install is refused without an API key, domain and app id.
 */
package com.helpshift;

import android.app.Application;
import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.helpshift.exceptions.InstallException;
import com.helpshift.support.Support;

import java.util.Map;

public class Core {

    public static final String TAG = "Helpshift";
    private static boolean installed = false;

    public static boolean isInstalled() {
        return installed;
    }

    public static void init(All provider) {
        Log.i(TAG, "init");
    }

    public static void install(Application application, String apiKey, String domain, String appId,
            Map config) throws InstallException {
        installed = !TextUtils.isEmpty(apiKey) && !TextUtils.isEmpty(domain) && !TextUtils.isEmpty(appId);
        if (!installed) {
            throw new InstallException("apiKey, domain and appId are required");
        }
        Log.i(TAG, "install " + domain + " " + appId + " " + config);
    }

    public static void registerDeviceToken(Context context, String token) {
        Log.i(TAG, "registerDeviceToken " + token);
    }

    public static void handlePush(Context context, Map<String, String> data) {
        Log.i(TAG, "handlePush " + data);
        if (installed) {
            Support.messageArrived();
        }
    }

    public static void login(String userId, String name, String email) {
        Log.i(TAG, "login " + userId + " " + name + " " + email);
    }

    public static void logout() {
        Log.i(TAG, "logout");
    }
}
