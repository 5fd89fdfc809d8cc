/*
 * Loads and shows NativeX rewarded videos and turns the SDK's listener callbacks into mediation
 * events. The constructor reads the video config string, and parseUnitId splits it into a unit id
 * and an optional placement id. loadVideo then creates the SDK handler on the UI thread and starts
 * the first load. requestVideo and startVideo act on that handler, and the RewardVideoListener
 * methods report the load result, show, failure, reward and close back through the base class.
 */
package com.fyber.mediation.nativex;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.fyber.ads.videos.mediation.RewardedVideoMediationAdapter;
import com.fyber.ads.videos.mediation.VideoValidationResult;
import com.fyber.mediation.MediationAdapter;
import com.fyber.utils.Logger;
import com.fyber.utils.StringUtils;
import com.nativex.msdk.out.MVRewardVideoHandler;
import com.nativex.msdk.out.RewardVideoListener;

import java.util.Map;
import java.util.regex.Pattern;

public class NativeXRewardedVideoAdapter extends RewardedVideoMediationAdapter<NativeXAdapter> implements RewardVideoListener {

    private final Activity activity;
    private String serverParam;
    private String unitId;
    private String placementId;
    private MVRewardVideoHandler handler;
    /**
     * When non-empty, it is passed as the second show argument; otherwise show is called with the
     * placement only.
     */
    public String userId;

    public NativeXRewardedVideoAdapter(NativeXAdapter demandAdAdapter, Activity activity, Map<String, Object> config, String userId) {
        super(demandAdAdapter);
        this.activity = activity;
        this.userId = userId;
        this.serverParam = MediationAdapter.getConfiguration(config, "FYBNativeXRewardedVideoID", String.class);
        if (StringUtils.isNullOrEmpty(serverParam)) {
            Logger.warn("NativeXRewardedVideoAdapter", "You need to provide the parameter: 'FYBNativeXRewardedVideoID. NativeX rewarded video will not be available");
        }else {
            parseUnitId(serverParam);
            // Loading needs both the activity, to reach the UI thread, and a parsed unit id; a
            // string that failed the pattern leaves unitId null, and then no handler is created.
            if (activity!=null && !TextUtils.isEmpty(unitId)) {
                loadVideo();
            }else{
                Log.e("", "activity  is  null or UnitId is null");
            }
        }
    }

    // Expected format: unitId[-placementId]
    void parseUnitId(String unitId) {
        if (!TextUtils.isEmpty(unitId)) {
            try{
                // The pattern takes at least three digits, optionally followed by a dash and
                // letters or digits: "12345-p1" gives unitId "12345" and placementId "p1", while
                // "12345" leaves placementId null.
                String pattern="^[0-9]{3,}(|-[a-zA-Z0-9]+)$";
                boolean isMatch= Pattern.compile(pattern).matcher(unitId).matches();
                if (!isMatch) {
                    Log.e("", "The unit server parameter is error ");
                } else {
                    String[] params = unitId.split("-");
                    if (params != null && params.length > 0) {
                        this.unitId = params[0];
                        if (params.length > 1) {
                            this.placementId = params[1];
                        }
                    }
                }
            }catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    void loadVideo() {
        activity.runOnUiThread(new Runnable() {
            public void run() {
                // The handler exists only once this task has run, so until then requestVideo does
                // nothing.
                handler = new MVRewardVideoHandler(activity, unitId);
                handler.setRewardVideoListener(NativeXRewardedVideoAdapter.this);
                handler.load();
            }
        });
    }

    @Override
    public void requestVideo(Context context) {
        if(handler!=null){
            handler.load();
        }
    }

    @Override
    public void startVideo(Activity activity) {
        // The show runs on the constructor's activity, not the one passed in; if the handler is
        // not ready, nothing is shown and nothing is reported.
        if (handler.isReady()) {
            this.activity.runOnUiThread(new Runnable() {
                public void run() {
                    if (TextUtils.isEmpty(userId)) {
                        handler.show(placementId);
                    }else{
                        handler.show(placementId, userId);
                    }
                }
            });
        }
    }

    @Override
    public void onVideoLoadSuccess() {
        // A finished load is reported as validation success, and a failed load as a validation
        // error.
        super.notifyValidation(VideoValidationResult.Success);
    }

    @Override
    public void onVideoLoadFail() {
        super.notifyValidation(VideoValidationResult.Error);
    }

    @Override
    public void onAdShow() {
        super.show();
    }

    @Override
    public void onShowFail(String message) {
        super.fail();
    }

    @Override
    public void onVideoAdClicked(String unitId) {

    }

    @Override
    public void onAdClose(boolean rewarded, String rewardName, float rewardAmount) {
        // complete is reported only when rewarded is true, and always before dismiss.
        if (rewarded) {
            super.complete();
        }
        super.dismiss();
    }
}
