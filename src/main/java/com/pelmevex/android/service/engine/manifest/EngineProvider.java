/*
 * Ties one engine to the app's context: the session is made with the provider and kept for its
 * life, while the manifest manager and asset folder are fetched through getInstance on each call.
 */
package com.pelmevex.android.service.engine.manifest;

import android.content.Context;

import com.pelmevex.android.service.impl.ManifestManagerImpl;
import com.pelmevex.android.service.impl.StorageManagerImpl;

import java.io.File;

/** The engine of one service: its manifest manager, session and asset folder. */
public class EngineProvider {

    private final Context context;
    private final EngineSession session = new EngineSession();

    public EngineProvider(Context context) {
        // Keeping the application context means the provider never holds on to the service it was
        // built from.
        this.context = context.getApplicationContext();
    }

    public AdManager createAdManager() {
        return ManifestManagerImpl.getInstance(context);
    }

    public EngineSession getSession() {
        return session;
    }

    /** The asset folder. */
    public File getConfig() {
        return StorageManagerImpl.getInstance(context).getAssetBasePath();
    }
}
