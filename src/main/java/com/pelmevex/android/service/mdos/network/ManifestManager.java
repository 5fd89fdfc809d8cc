package com.pelmevex.android.service.mdos.network;

import com.pelmevex.android.service.engine.manifest.AdManager;
import com.pelmevex.android.service.manifest.Asset;
import com.pelmevex.android.service.manifest.Manifest;

import java.util.Map;

/** Keeps the app's manifest: fetched from the server, stored, polled again. */
public interface ManifestManager extends AdManager {

    Map<String, Asset> getAssetsForCreativeId(String creativeId);

    Manifest getManifest();
}
