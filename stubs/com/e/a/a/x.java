/*
 * Stand-in for OkHttp 2's Response under its obfuscated name: wraps the served OkHttp's.
 */
package com.e.a.a;

import com.squareup.okhttp.Response;
import com.squareup.okhttp.ResponseBody;

import java.io.IOException;

public final class x {
    private final Response response;

    public x(Response response) {
        this.response = response;
    }

    /** code. */
    public int c() {
        return response.code();
    }

    /** isSuccessful. */
    public boolean d() {
        return response.isSuccessful();
    }

    /** message. */
    public String e() {
        return response.message();
    }

    /** body. */
    public Body h() {
        return new Body(response.body());
    }

    @Override
    public String toString() {
        return response.toString();
    }

    /** OkHttp 2's ResponseBody; f() is string(). */
    public static final class Body {
        private final ResponseBody body;

        Body(ResponseBody body) {
            this.body = body;
        }

        public String f() throws IOException {
            return body.string();
        }
    }
}
