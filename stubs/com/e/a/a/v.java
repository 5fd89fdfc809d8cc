/*
 * Stand-in for OkHttp 2's Request under its obfuscated name: wraps the served OkHttp's.
 */
package com.e.a.a;

import com.squareup.okhttp.Request;

public final class v {
    private final Request request;

    public v(Request request) {
        this.request = request;
    }
}
