/*
 * Stand-in for the Zendesk SDK's core (a help-desk service). It reaches no server: init keeps
 * whether the SDK has its three credentials, and each call is logged under the tag "Zendesk".
 * Registering a device for pushes fails while the SDK is not initialized.
 */
package zendesk.core;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.zendesk.service.ErrorResponse;
import com.zendesk.service.ZendeskCallback;

public enum Zendesk {
    INSTANCE;

    public static final String TAG = "Zendesk";
    private boolean initialized = false;
    private final ProviderStore providers = new ProviderStore();

    public void init(Context context, String zendeskUrl, String applicationId, String clientId) {
        initialized = !TextUtils.isEmpty(zendeskUrl) && !TextUtils.isEmpty(applicationId)
                && !TextUtils.isEmpty(clientId);
        Log.i(TAG, "init " + zendeskUrl + " " + applicationId + (initialized ? "" : " refused"));
    }

    public boolean isInitialized() {
        return initialized;
    }

    public void setIdentity(AnonymousIdentity identity) {
        Log.i(TAG, "setIdentity anonymous");
    }

    public ProviderStore provider() {
        return providers;
    }

    public class ProviderStore {
        private final PushRegistrationProvider push = new PushRegistrationProvider();

        public PushRegistrationProvider pushRegistrationProvider() {
            return push;
        }
    }

    public class PushRegistrationProvider {
        public void registerWithDeviceIdentifier(String identifier, ZendeskCallback<String> callback) {
            if (!initialized) {
                callback.onError(new ErrorResponse("Zendesk is not initialized"));
                return;
            }
            Log.i(TAG, "registerWithDeviceIdentifier " + identifier);
            callback.onSuccess(identifier);
        }
    }
}
