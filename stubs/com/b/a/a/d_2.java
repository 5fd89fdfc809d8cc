/*
 * Stand-in for the async HTTP client's byte response handler, under the obfuscated name that
 * HttpClient uses: a(status, headers, body) on success, a(status, headers, body, error) on
 * failure, which includes a response whose Content-Type matches none of the allowed patterns.
 */
package com.b.a.a;

import b.a.a.a.e_2;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class d_2 extends h {

    private final String[] allowedContentTypes;

    public d_2(String[] allowedContentTypes) {
        this.allowedContentTypes = allowedContentTypes;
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
        if (error == null && !allowed(headers)) {
            error = new IOException("Content-Type not allowed");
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

    private boolean allowed(e_2[] headers) {
        String type = "";
        for (e_2 header : headers) {
            if (header.c().equalsIgnoreCase("Content-Type")) {
                type = header.d();
            }
        }
        for (String pattern : allowedContentTypes) {
            if (type.matches(pattern)) {
                return true;
            }
        }
        return false;
    }
}
