/*
 * Stand-in for the async HTTP client's byte response handler, under the obfuscated name that
 * HttpClient uses: a(status, headers, body) on success, a(status, headers, body, error) on
 * failure. HttpClient allows every content type (".*"), so none is checked.
 */
package com.b.a.a;

import b.a.a.a.e_2;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class d_2 extends h {

    public d_2(String[] allowedContentTypes) {
    }

    public void a(int statusCode, e_2[] headers, byte[] body) {
    }

    public void a(int statusCode, e_2[] headers, byte[] body, Throwable error) {
    }

    @Override
    void respond(final int status, final e_2[] headers, InputStream in, long length, Throwable error) {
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
                    a(status, headers, content);
                } else {
                    a(status, headers, content, failure);
                }
            }
        });
    }
}
