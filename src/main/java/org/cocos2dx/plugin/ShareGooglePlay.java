package org.cocos2dx.plugin;

import android.content.Context;

/**
 * Play Games share plugin: it only joins the shared GooglePlayWrapper, which offers no share call.
 */
public class ShareGooglePlay implements InterfaceShare {

    public ShareGooglePlay(Context context) {
        GooglePlayWrapper gpw = GooglePlayWrapper.getInstance();
        gpw.setPluginContext(context);
        gpw.setShareRef(this);
    }
}
