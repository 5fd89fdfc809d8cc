/*
 * Stand-in for the Helpshift SDK's Support (a help-desk service). Its screens are not drawn: each
 * show call is logged under the tag "Helpshift" with what it was given. It keeps the count of
 * unread messages (pushes from Helpshift add to it, showing the conversation reads them) and
 * answers the count's remote form on the given handlers, failing while the SDK is not installed.
 */
package com.helpshift.support;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.helpshift.Core;

import java.util.Map;

public class Support {

    private static int unread = 0;

    public static void messageArrived() {
        unread++;
    }

    public static void setUserIdentifier(String userId) {
        Log.i(Core.TAG, "setUserIdentifier " + userId);
    }

    public static void leaveBreadCrumb(String breadCrumb) {
        Log.i(Core.TAG, "leaveBreadCrumb " + breadCrumb);
    }

    public static void showFAQs(Activity activity, Map config) {
        Log.i(Core.TAG, "showFAQs " + config);
    }

    public static void showFAQSection(Activity activity, String sectionId, Map config) {
        Log.i(Core.TAG, "showFAQSection " + sectionId + " " + config);
    }

    public static void showSingleFAQ(Activity activity, String faqId, Map config) {
        Log.i(Core.TAG, "showSingleFAQ " + faqId + " " + config);
    }

    public static void showConversation(Activity activity, Map config) {
        Log.i(Core.TAG, "showConversation " + config);
        unread = 0;
    }

    public static int getNotificationCount() {
        return unread;
    }

    public static void getNotificationCount(Handler success, Handler failure) {
        if (!Core.isInstalled()) {
            failure.sendEmptyMessage(0);
            return;
        }
        Bundle count = new Bundle();
        count.putInt("value", unread);
        count.putBoolean("cache", false);
        success.sendMessage(success.obtainMessage(0, count));
    }
}
