/*
 * Stand-in for the async HTTP client's cookie store that HttpClient uses: it keeps the cookies that responses set and hands them to later requests, for the life of
 * the process (the platform's CookieManager does the work).
 */
package com.loopj.android.http;

import android.content.Context;

import java.net.CookieManager;

public class PersistentCookieStore extends CookieManager {

    public PersistentCookieStore(Context context) {
    }
}
