/*
 * Starts the NativeX SDK as a mediation network and offers only a rewarded video adapter.
 * startAdapter reads one config string, and parseServerParams splits it into appId, appKey and an
 * optional applicationId held in fields. initSdk later reads those fields on the UI thread to
 * build the SDK configuration. The video adapter is created right after the init task is handed to
 * runOnUiThread, which either runs at once on the UI thread or queues in order, so initSdk runs
 * before the video adapter's own UI-thread load.
 */
package com.fyber.mediation.nativex;

import android.app.Activity;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import com.fyber.ads.banners.mediation.BannerMediationAdapter;
import com.fyber.ads.interstitials.mediation.InterstitialMediationAdapter;
import com.fyber.ads.videos.mediation.RewardedVideoMediationAdapter;
import com.fyber.mediation.MediationAdapter;
import com.fyber.mediation.annotations.AdapterDefinition;
import com.fyber.utils.Logger;
import com.fyber.utils.StringUtils;
import com.nativex.msdk.NativeXSDK;
import com.nativex.msdk.out.NativeXSDKFactory;

import java.lang.ref.WeakReference;
import java.util.Map;
import java.util.regex.Pattern;

@AdapterDefinition(name = "Nativex", version = "8.1.22-r1", apiVersion = 5, sdkFeatures = {"banners", "blended"})
public class NativeXAdapter extends MediationAdapter {

    private NativeXRewardedVideoAdapter videoAdapter;

    private String appId, appKey;
    private WeakReference<Activity> activityRef;
    private String applicationId;

    boolean started=false;

    @Override
    public String getVersion() {
        return "8.1.22-r1";
    }

    @Override
    public boolean startAdapter(final Activity activity, Map<String, Object> config) {
        try {
            // One config value carries all credentials in the form "123-abc" or "123-abc-x.y"; if
            // it is empty, parseServerParams leaves every field untouched.
            String nativeXDemandContainer = MediationAdapter.getConfiguration(config, "FYBNativeXAppID", String.class);
            parseServerParams(nativeXDemandContainer);
            activityRef = new WeakReference<Activity>(activity);
            started=false;
            // These checks run after parsing, so a string that failed the pattern shows up here as
            // a missing appId, unless an earlier call had already set the fields.
            if (StringUtils.isNullOrEmpty(appId)) {
                Logger.error("NativeXFyberAdapter", "You need to provide the parameter: 'FYBNativeXAppID . NativeX Adapter won\u2019t start");
                return false;
            } else if(StringUtils.isNullOrEmpty(appKey)){
                Logger.error("NativeXFyberAdapter", "You need to provide the parameter: 'FYBNativeXAppKEY . NativeX Adapter won\u2019t start");
                return false;
            } else if (Build.VERSION.SDK_INT<Build.VERSION_CODES.HONEYCOMB){
                Logger.error("NativeXFyberAdapter", "NativeX is not supported for devices lower than API 11");
                return false;
            }
            // SDK init must run on the UI thread; if startAdapter is already on it, initSdk
            // finishes before this call returns.
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    initSdk();
                }
            });
            // The video adapter is built even though init may still be pending, because its
            // constructor queues its own load on the UI thread behind initSdk.
            videoAdapter = new NativeXRewardedVideoAdapter(this,activity,config,getUserId());
            return true;
        } catch (Exception e) {
            Logger.error("NativeXFyberAdapter", "Caught unhandled exception", e);
            return false;
        }
    }

    private void initSdk() {
        NativeXSDK api = NativeXSDKFactory.getNativeXSDK();
        // The check is repeated because this runs later on the UI thread and reads the same
        // mutable fields that startAdapter validated.
        if (!TextUtils.isEmpty(appId) && !TextUtils.isEmpty(appKey)) {
            Map<String,String> configurationMap = api.getMVConfigurationMap(appId, appKey);
            // applicationId is set only by the three-part form, so only then does the SDK map get
            // the extra key.
            if (!TextUtils.isEmpty(applicationId)) {
                configurationMap.put("applicationID",applicationId);
            }
            // Init gets the Application of the activity that startAdapter stored in a weak
            // reference, not the activity itself.
            api.init(configurationMap, activityRef.get().getApplication());
        } else {
            Logger.error("NativeXFyberAdapter", "APPID OR APPKEY IS NULL");
        }
    }


    @Override
    public String getName() {
        return "Nativex";
    }

    @Override
    public RewardedVideoMediationAdapter<? extends MediationAdapter> getVideoMediationAdapter() {
        return videoAdapter;
    }

    @Override
    public InterstitialMediationAdapter<? extends MediationAdapter> getInterstitialMediationAdapter() {
        // Only rewarded video is offered, so the interstitial and banner getters return null.
        return null;
    }

    @Override
    public BannerMediationAdapter<? extends MediationAdapter> getBannerMediationAdapter() {
        return null;
    }

    // Expected format: appId-appKey[-applicationId]
    private void parseServerParams(String serverParam) {
        if (!TextUtils.isEmpty(serverParam)) {
            try {
                // The pattern needs at least three digits, a dash, and at least three letters or
                // digits, then either nothing or a dash and a token that may hold dots;
                // "123-abc-x.y" matches and "12-abc" does not.
                String pattern = "^[0-9]{3,}-[a-zA-Z0-9]{3,}(|-[a-zA-Z0-9\\.]+)$";
                boolean isMatch = Pattern.compile(pattern).matcher(serverParam).matches();
                if (!isMatch) {
                    Log.e("", "The server parameter is error ");
                } else {
                    // The pattern allows dashes only as separators, so split gives two or three
                    // parts: "123-abc-x.y" becomes appId "123", appKey "abc" and applicationId
                    // "x.y".
                    String[] params = serverParam.split("-");
                    if (params != null && params.length > 0) {
                        appId = params[0];
                        if (params.length > 1) {
                            appKey = params[1];
                            if (params.length > 2) {
                                applicationId=params[2];
                            }
                        }
                    }
                }
            } catch (Exception e) {
                Logger.error("NativeXFyberAdapter", "String params parse failed");
            }
        }
    }
}
