/*
 * Stand-in for OkHttp 2's Callback under its obfuscated name.
 */
package com.e.a.a;

import java.io.IOException;

public interface f {
    void onFailure(v request, IOException e);

    void onResponse(x response) throws IOException;
}
