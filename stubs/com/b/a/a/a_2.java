/*
 * Stand-in for the async HTTP client, under the obfuscated name that HttpClient uses. It does real
 * HTTP over the platform's HttpURLConnection, one worker thread a request, and hands the response
 * to the handler: GET b(...), POST a(...), PUT b(..., body, ...), DELETE c(...). A cookie store
 * set with a(l) takes the cookies that responses set and sends them on.
 */
package com.b.a.a;

import android.content.Context;

import b.a.a.a.e_2;
import b.a.a.a.g.g;
import b.a.a.a.k.b_2;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

public class a_2 {

    private static final int TIMEOUT_MS = 10000;

    private l cookieStore;

    public void a(l cookieStore) {
        this.cookieStore = cookieStore;
    }

    public void b(Context context, String url, e_2[] headers, o params, h handler) {
        request("GET", url, headers, null, null, handler);
    }

    public void a(Context context, String url, e_2[] headers, g entity, String contentType, h handler) {
        request("POST", url, headers, entity, contentType, handler);
    }

    public void b(Context context, String url, e_2[] headers, g entity, String contentType, h handler) {
        request("PUT", url, headers, entity, contentType, handler);
    }

    public void c(Context context, String url, e_2[] headers, o params, h handler) {
        request("DELETE", url, headers, null, null, handler);
    }

    private void request(final String method, final String url, final e_2[] headers, final g entity,
            final String contentType, final h handler) {
        new Thread(new Runnable() {
            public void run() {
                HttpURLConnection connection = null;
                try {
                    URI uri = new URI(url);
                    connection = (HttpURLConnection) new URL(url).openConnection();
                    connection.setConnectTimeout(TIMEOUT_MS);
                    connection.setReadTimeout(TIMEOUT_MS);
                    connection.setRequestMethod(method);
                    for (e_2 header : headers) {
                        connection.addRequestProperty(header.c(), header.d());
                    }
                    if (contentType != null) {
                        connection.setRequestProperty("Content-Type", contentType);
                    }
                    if (cookieStore != null) {
                        Map<String, List<String>> cookies =
                                cookieStore.get(uri, Collections.<String, List<String>>emptyMap());
                        for (Map.Entry<String, List<String>> cookie : cookies.entrySet()) {
                            for (String value : cookie.getValue()) {
                                connection.addRequestProperty(cookie.getKey(), value);
                            }
                        }
                    }
                    if (entity != null) {
                        connection.setDoOutput(true);
                        try (OutputStream out = connection.getOutputStream()) {
                            out.write(entity.bytes());
                        }
                    }
                    int status = connection.getResponseCode();
                    if (cookieStore != null) {
                        cookieStore.put(uri, connection.getHeaderFields());
                    }
                    List<e_2> received = new ArrayList<e_2>();
                    for (int i = 1; connection.getHeaderField(i) != null; i++) {
                        received.add(new b_2(connection.getHeaderFieldKey(i), connection.getHeaderField(i)));
                    }
                    InputStream body = status < 400 ? connection.getInputStream() : connection.getErrorStream();
                    handler.respond(status, received.toArray(new e_2[0]), body, connection.getContentLengthLong(),
                            status < 300 ? null : new IOException("HTTP " + status));
                } catch (Exception e) {
                    handler.respond(0, null, null, -1, e);
                } finally {
                    if (connection != null) {
                        connection.disconnect();
                    }
                }
            }
        }).start();
    }
}
