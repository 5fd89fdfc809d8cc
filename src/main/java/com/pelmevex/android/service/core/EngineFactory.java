/*
 * Builds a new EngineProvider around the service, whose application context the provider keeps.
 */
package com.pelmevex.android.service.core;

import com.pelmevex.android.service.PelmeVexService;
import com.pelmevex.android.service.engine.manifest.EngineProvider;

public class EngineFactory {

    public static EngineProvider create(PelmeVexService service) {
        return new EngineProvider(service);
    }
}
