package com.pelmevex.android.service.engine.manifest;

import com.pelmevex.android.service.impl.ManifestManagerImpl;
import com.pelmevex.android.service.manifest.Manifest;
import com.pelmevex.android.service.mdos.network.AdSourceManager;
import com.pelmevex.android.service.mdos.network.ManifestManager;

/** The engine's run: the ad source of the current manifest. */
public class EngineSession {

    private final AdSourceManager data = new AdSourceManager();

    public AdSourceManager getData() {
        return data;
    }

    /** The current manifest, or null while the manifest manager is stopped. */
    public Manifest getManifest() {
        ManifestManager manager = ManifestManagerImpl.getInstance();
        return manager == null ? null : manager.getManifest();
    }

    public void close() {
        data.setAdSourceProperties(null);
    }
}
