/*
 * Keeps one process-wide registry of mediation adapters and routes video and interstitial calls to
 * the adapter named by a tuid. The first start call registers the built-in Fyber adapter at once,
 * then runs a task on the SDK that loads a generated starter class by reflection, fetches the
 * mediation config only when a token exists, and merges the started adapters into the registry.
 * Every routing method first asks isSupported. An unknown tuid, or an adapter without the needed
 * format, gets an error callback for video and a false return for interstitials. getStartFuture
 * returns null until start has run.
 */
package com.fyber.mediation;

import android.app.Activity;
import android.content.Context;

import com.fyber.FyberSdk;
import com.fyber.ads.interstitials.mediation.InterstitialAdapter;
import com.fyber.ads.interstitials.requests.InterstitialRequest;
import com.fyber.ads.videos.mediation.VideoAdapter;
import com.fyber.ads.videos.mediation.VideoAdapterError;
import com.fyber.ads.videos.mediation.VideoRequestListener;
import com.fyber.ads.videos.mediation.VideoShowError;
import com.fyber.ads.videos.mediation.VideoShowListener;
import com.fyber.config.SdkConfig;
import com.fyber.mediation.fyber.FyberMediationAdapter;
import com.fyber.requests.MediationConfigRequest;
import com.fyber.utils.FyberLogger;
import com.fyber.utils.StringUtils;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.Future;

/**
 * The thing that integrates the mediation to the SDK
 */
public final class MediationCoordinator {

    /**
     * Singleton instance
     */
    public static final MediationCoordinator instance = new MediationCoordinator();

    /**
     * Holds all the adapters, keyed by their lower-cased names
     */
    private Map<String, MediationAdapter> adapters;

    /**
     * Was the mediation started already?
     */
    private boolean started;

    /**
     * Do not make me
     */
    private MediationCoordinator() {
        started = false;
        // Keys are lower-cased on get and put only, so "Fyber" and "FYBER" reach the same entry;
        // containsKey, remove and putAll keep HashMap's case-sensitive behaviour. get calls
        // toString on its key, so a null tuid throws NullPointerException.
        adapters = new HashMap<String, MediationAdapter>() {

            @Override
            public MediationAdapter get(Object key) {
                // Locale.ENGLISH keeps the lower-casing the same whatever the device locale; with
                // a Turkish locale, for example, "I" would lower-case to a dotless i.
                return super.get(key.toString().toLowerCase(Locale.ENGLISH));
            }

            @Override
            public MediationAdapter put(String key, MediationAdapter value) {
                return super.put(key.toLowerCase(Locale.ENGLISH), value);
            }
        };
    }

    /**
     * Holds future which runs the adapters' start
     */
    private Future<Boolean> startFuture;

    /**
     * Starts the mediation adapters; only the first call has an effect
     * @param activity the activity passed on to the adapters
     */
    public void start(final Activity activity) {
        if (!started) {

            // The flag is set before the task is submitted, so every later call does nothing, even
            // if this start fails.
            started = true;

            // Registered synchronously, so the Fyber adapter can be routed to before the
            // background task finishes.
            adapters.put("Fyber", new FyberMediationAdapter());

            // starts all the adapters asynchronously
            startFuture = FyberSdk.getInstance().submit(new Callable<Boolean>() {
                @Override
                public Boolean call() {

                    try {

                        // When the class cannot be loaded, the ClassNotFoundException branch below
                        // makes the future yield false.
                        final Class<?> compiledMediationAdapterStarter =
                                Class.forName("com.fyber.mediation.MediationAdapterStarter");

                        // The result is unboxed from Integer; a null return would throw
                        // NullPointerException, which the general catch turns into false.
                        int adaptersCount =
                                (Integer) compiledMediationAdapterStarter
                                        .getMethod("getAdaptersCount")
                                        .invoke(null);

                        if (adaptersCount > 0) {

                            // Stays null when there is no token, and that null is passed on to
                            // startAdapters.
                            Future<?> configFuture = null;

                            final SdkConfig config = FyberSdk.getInstance().getConfig();

                            // the config is requested only when a token is present
                            if (StringUtils.notNullNorEmpty(config.getToken())) {
                                configFuture = MediationConfigRequest.fetch(config, activity);
                            }

                            // A returned key that lower-cases to "fyber" replaces the built-in
                            // adapter registered above.
                            Map<String, MediationAdapter> startedAdapters =
                                    (Map<String, MediationAdapter>) compiledMediationAdapterStarter
                                            .getMethod("startAdapters", Activity.class, Future.class)
                                            .invoke(null, activity, configFuture);

                            // one by one: putAll would bypass the lower-casing put
                            for (Map.Entry<String, MediationAdapter> entry : startedAdapters.entrySet()) {
                                adapters.put(entry.getKey(), entry.getValue());
                            }

                        } else {
                            FyberLogger.debug(

                                    "MediationCoordinator",
                                    "No mediation adapters to start");
                        }

                    } catch (ClassNotFoundException e) {

                        FyberLogger.debug("MediationCoordinator", "There was an issue starting mediation for this session");

                        FyberLogger.debug("MediationCoordinator", "MediationAdapterStarter class was not found. (if you're currently not using mediation, disregard this message)\n" +
                                "It could mean that there's a proguard entry missing - \"-keep class com.fyber.mediation.MediationAdapterStarter { *;}\"\n" +
                                "Or the annotation processor did not run at compile time.");

                        // The future yields false, and the registry keeps only the adapters put
                        // before the failure.
                        return false;

                    } catch (Exception e) {

                        FyberLogger.debug("MediationCoordinator", "There was an issue starting mediation for this session - " + e.getMessage());

                        FyberLogger.debug("MediationCoordinator", "Make sure you're currently using 'fyber-annotations-compiler' 1.4.+ \n" +
                                "and that you have following proguard entry - \"-keep class com.fyber.mediation.MediationAdapterStarter { *;}\"");

                        // Reflection failures such as a missing method, or an exception thrown
                        // inside startAdapters, end up here.
                        return false;
                    }

                    FyberLogger.debug("MediationCoordinator", "Finished sending \"start\" to all the adapters");

                    return true;
                }
            });
        }
    }

    public Future<Boolean> getStartFuture() {
        return startFuture;
    }

    /**
     * Example: isSupported("FYBER", AdFormat.VIDEO) looks up "fyber" and is true only if that
     * adapter's getVideoAdapter returns non-null.
     */
    public boolean isSupported(String tuid, int adFormat) {
        MediationAdapter mediationAdapter = adapters.get(tuid);

        boolean result = false;

        if (null != mediationAdapter) {
            result = mediationAdapter.isAvailable(adFormat);
        }

        return result;
    }

    public void requestVideo(Context context, String tuid, HashMap<String, String> parameters, VideoRequestListener videoRequestListener) {

        // On success, the listener goes to the adapter and this method makes no callback itself.
        if (isSupported(tuid, AdFormat.VIDEO)) {
            VideoAdapter videoAdapter = adapters.get(tuid).getVideoAdapter();
            if (null != videoAdapter) {
                videoAdapter.requestVideo(context, videoRequestListener, parameters);
            }
        } else {
            // The adapter name is "" when the tuid is not registered.
            videoRequestListener.onRequestError(tuid, getAdapterName(tuid), VideoAdapterError.AdapterNotIntegrated, parameters);
        }
    }

    public void playVideo(Activity activity, String tuid, HashMap<String, String> parameters, VideoShowListener videoShowListener) {
        if (isSupported(tuid, AdFormat.VIDEO)) {
            MediationAdapter adapter = adapters.get(tuid);
            if (null != adapter.getVideoAdapter()) {
                VideoAdapter videoAdapter = adapter.getVideoAdapter();
                videoAdapter.playVideo(activity, videoShowListener, parameters);
            }
        } else {
            videoShowListener.onShowError(tuid, getAdapterName(tuid), VideoShowError.AdapterNotIntegrated, parameters);
        }
    }

    /**
     * Returns true once show has been handed to the adapter. It returns false, with no callback,
     * for an unknown tuid or an adapter without interstitials.
     */
    public boolean showInterstitial(Activity activity, InterstitialRequest interstitialRequest) {

        boolean result = false;

        String tuid = interstitialRequest.getAdapterKey();

        if (isSupported(tuid, AdFormat.INTERSTITIAL)) {

            InterstitialAdapter interstitialAdapter = adapters.get(tuid).getInterstitialAdapter();

            if (null != interstitialAdapter) {
                interstitialAdapter.show(activity);
            }

            result = true;
        }

        return result;
    }

    private String getAdapterName(String tuid) {

        // Falls back to "" so the error callbacks always get a non-null name.
        return adapters.get(tuid) != null ? adapters.get(tuid).getAdapterName() : "";
    }
}
