/*
 * Robolectric shadow that replaces HttpClient's native callbacks, recording each one in
 * GameNatives so that tests can assert the request, file and progress results the game would
 * receive.
 */
package com.galritra;

import java.nio.charset.StandardCharsets;

import org.cocos2dx.lib.GameNatives;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/** Stands in for the game's native side of HttpClient; a response body is recorded as text. */
@Implements(HttpClient.class)
public class ShadowHttpClient {

    @Implementation
    protected static void processRequest(int callbackId, boolean success, int httpStatus, byte[] response, String headers) {
        // The bytes are decoded as UTF-8 so the recording is readable text; a null response stays
        // null.
        String body = response == null ? null : new String(response, StandardCharsets.UTF_8);
        GameNatives.record("processRequest", callbackId, success, httpStatus, body, headers);
    }

    @Implementation
    protected static void processFile(int callbackId, boolean success, int httpStatus, String headers) {
        GameNatives.record("processFile", callbackId, success, httpStatus, headers);
    }

    @Implementation
    protected static void processFileProgress(int callbackId, double bytesWritten, double bytesExpected) {
        GameNatives.record("processFileProgress", callbackId, bytesWritten, bytesExpected);
    }
}
