/*
 * Stand-in for OkHttp 2's FormEncodingBuilder under its obfuscated name: hands on to the served
 * OkHttp.
 */
package com.e.a.a;

import com.squareup.okhttp.FormEncodingBuilder;
import com.squareup.okhttp.RequestBody;

public final class o {
    private final FormEncodingBuilder builder = new FormEncodingBuilder();

    /** add. */
    public o a(String name, String value) {
        builder.add(name, value);
        return this;
    }

    /** build. */
    public RequestBody a() {
        return builder.build();
    }
}
