/*
 * Routes messages to the inherited log method under a fixed tag per SDK area: manifest, storage,
 * service, adprovider and workflow. The manifest, storage and service areas also have a form that
 * logs a Throwable with the message.
 */
package com.pelmevex.android.service.impl;

import com.pelmevex.android.service.util.Logger;

/**
 * The SDK's log with one tag per part.
 */
public class Loggy extends Logger {

    public static void manifest(String message) {
        log("manifest", message);
    }

    public static void manifest(String message, Throwable error) {
        log("manifest", message, error);
    }

    public static void storage(String message) {
        log("storage", message);
    }

    public static void storage(String message, Throwable error) {
        log("storage", message, error);
    }

    public static void service(String message) {
        log("service", message);
    }

    public static void service(String message, Throwable error) {
        log("service", message, error);
    }

    public static void adprovider(String message) {
        log("adprovider", message);
    }

    public static void workflow(String message) {
        log("workflow", message);
    }
}
