/*
 * Stand-in for the async HTTP client's cookie store, under the obfuscated name that HttpClient
 * uses: it keeps the cookies that responses set and hands them to later requests, for the life of
 * the process (the platform's CookieManager does the work).
 */
package com.b.a.a;

import android.content.Context;

import java.net.CookieManager;

public class l extends CookieManager {

    public l(Context context) {
    }
}
