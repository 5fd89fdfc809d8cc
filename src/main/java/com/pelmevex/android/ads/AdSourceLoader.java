package com.pelmevex.android.ads;

import com.pelmevex.android.service.engine.manifest.AdSource;
import com.pelmevex.android.service.engine.manifest.EngineProvider;
import com.pelmevex.android.service.engine.manifest.EngineSession;
import com.pelmevex.android.workflow.PelmeVexRuntime;

/** The runtime of one ad load: the engine's session and the manifest's ad source. */
public class AdSourceLoader extends PelmeVexRuntime {

    private final EngineProvider provider;

    public AdSourceLoader(EngineProvider provider) {
        this.provider = provider;
    }

    /** Throws IllegalStateException while no manifest has given an ad source. */
    public AdSource getAdSource() {
        AdSource source = provider == null ? null : provider.getSession().getData().getAdSourceProperties();
        if (source == null) {
            throw new IllegalStateException("no ad source: no manifest loaded");
        }
        return source;
    }

    public EngineSession getSession() {
        return provider.getSession();
    }

    public static String findMatch(String text, String regex, int group) {
        return com.pelmevex.android.controller.AdSourceLoader.matchGroup(text, regex, group);
    }
}
