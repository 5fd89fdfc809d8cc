/*
 * Stand-in for the async HTTP client that HttpClient uses. It does real HTTP over the platform's
 * HttpURLConnection, one worker thread a request, and hands the response to the handler: get,
 * post, put, delete. A cookie store set with setCookieStore takes the cookies that responses set
 * and sends them on.
 */
package com.loopj.android.http;

import android.content.Context;

import cz.msebera.android.httpclient.Header;
import cz.msebera.android.httpclient.entity.StringEntity;
import cz.msebera.android.httpclient.message.BasicHeader;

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

public class AsyncHttpClient {

    private static final int TIMEOUT_MS = 10000;

    private PersistentCookieStore cookieStore;

    public void setCookieStore(PersistentCookieStore cookieStore) {
        this.cookieStore = cookieStore;
    }

    public void get(Context context, String url, Header[] headers, RequestParams params, AsyncHttpResponseHandler handler) {
        request("GET", url, headers, null, null, handler);
    }

    public void post(Context context, String url, Header[] headers, StringEntity entity, String contentType, AsyncHttpResponseHandler handler) {
        request("POST", url, headers, entity, contentType, handler);
    }

    public void put(Context context, String url, Header[] headers, StringEntity entity, String contentType, AsyncHttpResponseHandler handler) {
        request("PUT", url, headers, entity, contentType, handler);
    }

    public void delete(Context context, String url, Header[] headers, RequestParams params, AsyncHttpResponseHandler handler) {
        request("DELETE", url, headers, null, null, handler);
    }

    private void request(final String method, final String url, final Header[] headers, final StringEntity entity,
            final String contentType, final AsyncHttpResponseHandler handler) {
        new Thread(new Runnable() {
            public void run() {
                HttpURLConnection connection = null;
                try {
                    URI uri = new URI(url);
                    connection = (HttpURLConnection) new URL(url).openConnection();
                    connection.setConnectTimeout(TIMEOUT_MS);
                    connection.setReadTimeout(TIMEOUT_MS);
                    connection.setRequestMethod(method);
                    for (Header header : headers) {
                        connection.addRequestProperty(header.getName(), header.getValue());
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
                    List<Header> received = new ArrayList<Header>();
                    for (int i = 1; connection.getHeaderField(i) != null; i++) {
                        received.add(new BasicHeader(connection.getHeaderFieldKey(i), connection.getHeaderField(i)));
                    }
                    InputStream body = status < 400 ? connection.getInputStream() : connection.getErrorStream();
                    handler.respond(status, received.toArray(new Header[0]), body, connection.getContentLengthLong(),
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
