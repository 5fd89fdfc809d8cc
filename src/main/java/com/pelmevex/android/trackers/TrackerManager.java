package com.pelmevex.android.trackers;

import com.pelmevex.android.service.impl.Loggy;
import com.pelmevex.android.workflow.AdState;
import com.pelmevex.android.workflow.PelmeVexRuntime;

import java.net.URI;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Sends the SDK's events to the trackers that the manifest names: each tracker is
 * {"event": name, "url": pixel URL}, and the pixel is fetched with %EVENT%, %LABEL% and the
 * other macros filled in. Until a manifest configures it, there are no trackers.
 */
public class TrackerManager {

    private static final ExecutorService sender = Executors.newSingleThreadExecutor(new ThreadFactory() {
        public Thread newThread(Runnable task) {
            Thread thread = new Thread(task, "pelmevex-trackers");
            thread.setDaemon(true);
            return thread;
        }
    });
    private static TrackerManager configured = new TrackerManager();

    private final Map<String, List<String>> pixels = new HashMap<String, List<String>>();

    public static synchronized TrackerManager getInstance() {
        return configured;
    }

    public static TrackerManager newInstance() {
        return new TrackerManager();
    }

    public static synchronized void setConfiguredInstance(TrackerManager manager) {
        configured = manager;
    }

    public void configure(JSONArray trackers) throws JSONException {
        for (int i = 0; i < trackers.length(); i++) {
            JSONObject tracker = trackers.getJSONObject(i);
            String event = tracker.getString("event");
            if (!pixels.containsKey(event)) {
                pixels.put(event, new ArrayList<String>());
            }
            pixels.get(event).add(tracker.getString("url"));
        }
    }

    /** Fetches the event's pixels in the background; the ad (state) may be null. */
    public void postEvent(String event, String label, AdState state) {
        List<String> urls = pixels.get(event);
        if (urls == null) {
            return;
        }
        for (String url : urls) {
            final String pixel = Macros.getInstance().findAndReplace(
                    url.replace("%EVENT%", event).replace("%LABEL%", label == null ? "" : label), state, true);
            sender.execute(new Runnable() {
                public void run() {
                    try {
                        PelmeVexRuntime.doStreamGet(new URI(pixel), null).close();
                    } catch (Exception e) {
                        Loggy.log("TRACKERS", "tracker failed: " + pixel, e);
                    }
                }
            });
        }
    }
}
