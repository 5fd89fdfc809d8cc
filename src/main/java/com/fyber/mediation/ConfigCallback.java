package com.fyber.mediation;

import java.util.Map;
import java.util.Set;

/**
 * The interface to be implemented by the class that expects to be
 * notified when the mediation configuration is available
 */
public interface ConfigCallback {

    /**
     * Called with the mediation configuration
     * @param integratedAdapters - integrated adapters according to mediation configuration
     * @param data - configuration data - pair with the adapter key, map with relevant data
     */
    void onConfigLoaded(Set<String> integratedAdapters, Map<String, Map<String, Object>> data);
}
