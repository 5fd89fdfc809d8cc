package com.draratix.android.sdk.utility;

import com.e.a.a.f;
import com.e.a.a.o;
import com.e.a.a.v;
import com.e.a.a.x;
import com.squareup.okhttp.Callback;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import java.io.IOException;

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

    public static HttpRequest createPost(String url, o formBody) {
        return new HttpRequest(new Request.Builder().url(onServer(url)).post(formBody.a()).build());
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
    public void enqueue(final f callback) {
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Request failed, IOException e) {
                callback.onFailure(new v(), e);
            }

            @Override
            public void onResponse(Response response) throws IOException {
                callback.onResponse(new x(response));
            }
        });
    }
}
