package com.draratix.android.sdk.utility;

import com.draratix.android.sdk.api.data.AssetCacheEntity;
import com.draratix.android.sdk.api.data.OfferCacheEntity;
import com.draratix.android.sdk.api.data.OfferToPreload;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;

/**
 * The records of the offers to preload, by offer id, and of their assets, by asset key. Used on
 * the main thread only.
 */
public final class CacheManager {
    private static CacheManager instance;

    private final LinkedHashMap<String, OfferCacheEntity> offerCacheMap = new LinkedHashMap<>();
    private final HashMap<String, AssetCacheEntity> assetCacheMap = new HashMap<>();

    public static synchronized CacheManager getInstance() {
        if (instance == null) {
            instance = new CacheManager();
        }
        return instance;
    }

    public LinkedHashMap<String, OfferCacheEntity> getOfferCacheMap() {
        Utils.assertRunningOnMainThread();
        return offerCacheMap;
    }

    public AssetCacheEntity getAssetCacheEntity(String assetKey) {
        Utils.assertRunningOnMainThread();
        return assetCacheMap.get(assetKey);
    }

    /**
     * Records each offer that the server asks to preload and that has no record yet, with its
     * VAST tag URL; later offer requests report it under preloaded_offers.
     */
    public void addOffersToPreload(List<OfferToPreload> offersToPreload) {
        Utils.assertRunningOnMainThread();
        if (offersToPreload == null) {
            return;
        }
        for (OfferToPreload offerToPreload : offersToPreload) {
            if (!offerCacheMap.containsKey(offerToPreload.getId())) {
                final OfferCacheEntity offerCacheEntity = new OfferCacheEntity();
                offerCacheEntity.setUrl(offerToPreload.getVastTagUrl());
                offerCacheMap.put(offerToPreload.getId(), offerCacheEntity);
            }
        }
    }
}
