/*
 * Stand-in for the async HTTP client's byte response handler that HttpClient uses:
 * onSuccess(status, headers, body) on success, onFailure(status, headers, body, error) on
 * failure. HttpClient allows every content type (".*"), so none is checked.
 */
package com.loopj.android.http;

import cz.msebera.android.httpclient.Header;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class BinaryHttpResponseHandler extends AsyncHttpResponseHandler {

    public BinaryHttpResponseHandler(String[] allowedContentTypes) {
    }

    public void onSuccess(int statusCode, Header[] headers, byte[] body) {
    }

    public void onFailure(int statusCode, Header[] headers, byte[] body, Throwable error) {
    }

    @Override
    void respond(final int status, final Header[] headers, InputStream in, long length, Throwable error) {
        byte[] body = null;
        try {
            if (in != null) {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                in.transferTo(out);
                body = out.toByteArray();
            }
        } catch (IOException e) {
            error = e;
        }
        final byte[] content = body;
        final Throwable failure = error;
        post(new Runnable() {
            public void run() {
                if (failure == null) {
                    onSuccess(status, headers, content);
                } else {
                    onFailure(status, headers, content, failure);
                }
            }
        });
    }
}
