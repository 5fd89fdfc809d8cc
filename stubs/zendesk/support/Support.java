/*
 * Stand-in for the Zendesk SDK's Support (a help-desk service). It reaches no server: it keeps
 * the new agent replies per ticket (agentReplied plays the help desk's side) and which ticket
 * the SDK's own ticket screen shows (openRequest plays the user's side). The update count is
 * answered on the main thread and fails while Support is not initialized; refreshing the ticket
 * on screen reads its replies.
 */
package zendesk.support;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.zendesk.service.ErrorResponse;
import com.zendesk.service.ZendeskCallback;

import java.util.HashMap;
import java.util.Map;

import zendesk.core.Zendesk;

public enum Support {
    INSTANCE;

    private boolean initialized = false;
    private String openRequestId;
    private final Map<String, Integer> updates = new HashMap<String, Integer>();
    private final SupportProvider providers = new SupportProvider();

    public void init(Zendesk zendesk) {
        initialized = zendesk.isInitialized();
    }

    public boolean isInitialized() {
        return initialized;
    }

    public void agentReplied(String requestId) {
        Integer count = updates.get(requestId);
        updates.put(requestId, count == null ? 1 : count + 1);
    }

    public void openRequest(String requestId) {
        openRequestId = requestId;
    }

    public boolean refreshRequest(String requestId, Context context) {
        if (requestId == null || !requestId.equals(openRequestId)) {
            return false;
        }
        Log.i(Zendesk.TAG, "refreshRequest " + requestId);
        updates.remove(requestId);
        return true;
    }

    public SupportProvider provider() {
        return providers;
    }

    public class SupportProvider {
        private final RequestProvider requests = new RequestProvider();

        public RequestProvider requestProvider() {
            return requests;
        }
    }

    public class RequestProvider {
        public void getUpdatesForDevice(final ZendeskCallback<RequestUpdates> callback) {
            final boolean ready = initialized;
            final Map<String, Integer> counts = new HashMap<String, Integer>(updates);
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    if (ready) {
                        callback.onSuccess(new RequestUpdates(counts));
                    } else {
                        callback.onError(new ErrorResponse("Support is not initialized"));
                    }
                }
            });
        }
    }
}
