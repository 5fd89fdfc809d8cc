package com.fyber.mediation;

import android.app.Activity;

import com.fyber.mediation.annotations.AdapterDefinition;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Future;

/**
 * Starts the adapters that carry @AdapterDefinition; MediationCoordinator loads it by name. The
 * annotation processor would list the adapters that it found; this lists those of the product
 * and takes each one whose class is in the build.
 */
public final class MediationAdapterStarter {

    private static final String[] ADAPTERS = {
            "com.fyber.mediation.nativex.NativeXAdapter",
            "com.fyber.mediation.pelmevex.PelmevexAdapter",
            "com.fyber.mediation.draratix.DraraTixAdapter"};

    public static int getAdaptersCount() {
        return adapterClasses().size();
    }

    /**
     * Creates each adapter, starts it with its own configuration from the future's answer (by its
     * name; empty when there is none, or no future) and returns those that started, by name.
     */
    public static Map<String, MediationAdapter> startAdapters(Activity activity, Future<?> configFuture) throws Exception {
        Map<?, ?> configs = configFuture == null ? new HashMap<>() : (Map<?, ?>) configFuture.get();
        Map<String, MediationAdapter> started = new HashMap<>();
        for (Class<? extends MediationAdapter> adapterClass : adapterClasses()) {
            String name = adapterClass.getAnnotation(AdapterDefinition.class).name();
            Map<String, Object> config = (Map<String, Object>) configs.get(name);
            MediationAdapter adapter = adapterClass.getDeclaredConstructor().newInstance();
            if (adapter.start(activity, config == null ? new HashMap<String, Object>() : config)) {
                started.put(name, adapter);
            }
        }
        return started;
    }

    private static List<Class<? extends MediationAdapter>> adapterClasses() {
        List<Class<? extends MediationAdapter>> found = new ArrayList<>();
        for (String className : ADAPTERS) {
            try {
                Class<?> adapterClass = Class.forName(className);
                if (adapterClass.isAnnotationPresent(AdapterDefinition.class)) {
                    found.add(adapterClass.asSubclass(MediationAdapter.class));
                }
            } catch (ClassNotFoundException e) {
                // not in this build
            }
        }
        return found;
    }
}
