/*
 * Stand-in for the mediation SDK's entry (Fyber, an ad service). It holds the ids that the app
 * starts it with and runs the mediation's background work on one thread of its own.
 */
package com.fyber;

import com.fyber.config.SdkConfig;

import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

public final class FyberSdk {

    private static final FyberSdk instance = new FyberSdk();

    private final ExecutorService executor = Executors.newSingleThreadExecutor(task -> {
        Thread thread = new Thread(task, "FyberSdk");
        thread.setDaemon(true);
        return thread;
    });
    private SdkConfig config = new SdkConfig(null, null, null);

    public static FyberSdk getInstance() {
        return instance;
    }

    public SdkConfig getConfig() {
        return config;
    }

    /** The app's side: the ids that it starts the SDK with. */
    public void setConfig(SdkConfig config) {
        this.config = config;
    }

    public <T> Future<T> submit(Callable<T> task) {
        return executor.submit(task);
    }
}
