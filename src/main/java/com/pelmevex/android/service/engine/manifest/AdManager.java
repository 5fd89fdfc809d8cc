/*
 * Callers may use either set of names: each default method forwards to one of the six abstract
 * ones, so an implementation supplies only setServerURI, setAppId, setAssetBasePath,
 * setAdSourceManager, start and stop.
 */
package com.pelmevex.android.service.engine.manifest;

import com.pelmevex.android.service.mdos.network.AdSourceManager;

import java.io.File;

/**
 * The manifest manager (mdos.network.ManifestManager) under the names the service calls it by.
 */
public interface AdManager {

    void setServerURI(String serverURI);

    void setAppId(String appId);

    void setAssetBasePath(File assetBasePath);

    void setAdSourceManager(AdSourceManager adSourceManager);

    void start();

    void stop();

    /**
     * Same effect as setServerURI; the URL goes through unchanged.
     */
    default void setManifestUrl(String url) {
        setServerURI(url);
    }

    default void setSiteId(String siteId) {
        setAppId(siteId);
    }

    default void setData(AdSourceManager adSourceManager) {
        setAdSourceManager(adSourceManager);
    }

    default void setConfig(File assetBasePath) {
        setAssetBasePath(assetBasePath);
    }

    default void shutdown() {
        stop();
    }
}
