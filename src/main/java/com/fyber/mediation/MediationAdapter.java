package com.fyber.mediation;

import android.app.Activity;

import com.fyber.FyberSdk;
import com.fyber.ads.banners.mediation.BannerAdapter;
import com.fyber.ads.interstitials.mediation.InterstitialAdapter;
import com.fyber.ads.videos.mediation.VideoAdapter;

import java.util.Map;

/**
 * Base for one mediated network. An ad format is offered only while its format adapter getter
 * returns non-null.
 */
public abstract class MediationAdapter {

    public String getKey() {
        return getName();
    }
    public boolean start(Activity activity, Map<String, Object> config) {
        return startAdapter(activity, config);
    }

    public String getAdapterName() {
        return getName();
    }

    protected String getAppId() {
        return FyberSdk.getInstance().getConfig().getAppId();
    }

    protected String getUserId() {
        return FyberSdk.getInstance().getConfig().getUserId();
    }

    public VideoAdapter<? extends MediationAdapter> getVideoAdapter() {
        return getVideoMediationAdapter();
    }
    public InterstitialAdapter<? extends MediationAdapter> getInterstitialAdapter() {
        return getInterstitialMediationAdapter();
    }
    public BannerAdapter<? extends MediationAdapter> getBannerAdapter() {
        return getBannerMediationAdapter();
    }

    // The form that the adapters are written in; the one above hands on to it.
    public abstract String getName();
    public abstract String getVersion();
    public abstract boolean startAdapter(Activity activity, Map<String, Object> config);
    public abstract VideoAdapter<? extends MediationAdapter> getVideoMediationAdapter();
    public abstract InterstitialAdapter<? extends MediationAdapter> getInterstitialMediationAdapter();
    public abstract BannerAdapter<? extends MediationAdapter> getBannerMediationAdapter();

    /**
     * Any format other than INTERSTITIAL, VIDEO or BANNER always yields false.
     */
    public final boolean isAvailable(int format) {
        boolean result = false;

        switch (format) {
            case AdFormat.INTERSTITIAL:
                result = null != getInterstitialAdapter();
                break;
            case AdFormat.VIDEO:
                result = null != getVideoAdapter();
                break;
            case AdFormat.BANNER:
                result = null != getBannerAdapter();
                break;
        }

        return result;
    }

    /**
     * Checks if the map passed contains the specified key, if not, it return the default
     * value passed in the method (calls getValue in the end)
     * @param data - the map object
     * @param key - the key to be checked
     * @param defaultValue - the default value to be returned if the key is not in the map
     * @param clazz - the value class
     * @return the value for the key OR the defaultValue
     */
    public static <T> T getValueOrDefault(Map<String, Object> data, String key, T defaultValue, Class<T> clazz) {

        // The default comes back when data is null or empty, the key is missing, its value is
        // null, or the value fails the class check in getValue.
        T result = defaultValue;

        final T value = getValue(data, key, clazz);
        if (null != value) {
            result = value;
        }

        return result;
    }

    public static <T> T getConfiguration(Map<String, Object> data, String key, Class<T> clazz) {
        return getValue(data, key, clazz);
    }

    /**
     * Gets value for key from Map if such exists
     * @param data source map object
     * @param key key to get value from map
     * @param clazz the return type
     * @return the object if exists or null
     */
    public static <T> T getValue(Map<String, Object> data, String key, Class<T> clazz) {
        T result = null;

        // A null or empty map yields null without any lookup.
        if ((null != data) && !data.isEmpty()) {
            Object value = data.get(key);
            // the value must be an instance of clazz: its class or one of its subclasses
            if ((null != value) && clazz.isAssignableFrom(value.getClass())) {
                result = (T) value;
            }
        }

        return result;
    }
}
