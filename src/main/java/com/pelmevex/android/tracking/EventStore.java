package com.pelmevex.android.tracking;

import com.pelmevex.android.ads.AdController;
import com.pelmevex.android.trackers.Macros;
import com.pelmevex.android.workflow.AdState;

import java.util.Map;

/** The macro values (trackers.Macros) under the names the service uses. */
public class EventStore {

    private static final EventStore instance = new EventStore();

    /** Macros' own map: what the service puts here, the workflows and trackers read. */
    public final Map<String, Object> macros = Macros.getInstance().macros;

    public static EventStore getInstance() {
        return instance;
    }

    public void addController(AdController controller) {
        Macros.getInstance().addStateforZone((AdState) controller);
    }
}
