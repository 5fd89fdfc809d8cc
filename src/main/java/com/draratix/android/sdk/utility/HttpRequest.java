package com.draratix.android.sdk.utility;

import com.squareup.okhttp.Callback;
import com.squareup.okhttp.FormEncodingBuilder;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;

/**
 * One HTTP request to the backend, sent on the shared client's threads.
 */
public final class HttpRequest {
    /**
     * The setting (a system property) that points the SDK at another server: a base URL ending
     * in "/" that replaces the SDK's own.
     */
    public static final String BASE_URL_SETTING = "draratix.base.url";
    private static final String BASE_URL = "https://api.example/";
    private static final OkHttpClient client = new OkHttpClient();

    private final Request request;

    private HttpRequest(Request request) {
        this.request = request;
    }

    public static HttpRequest createPost(String url, FormEncodingBuilder formBody) {
        return new HttpRequest(new Request.Builder().url(onServer(url)).post(formBody.build()).build());
    }

    /**
     * The URL on the server that the setting names; unchanged without the setting.
     */
    public static String onServer(String url) {
        final String base = System.getProperty(BASE_URL_SETTING);
        return base != null && url.startsWith(BASE_URL) ? base + url.substring(BASE_URL.length()) : url;
    }

    /**
     * Sends the request; the callback runs on a background thread.
     */
    public void enqueue(Callback callback) {
        client.newCall(request).enqueue(callback);
    }
}
