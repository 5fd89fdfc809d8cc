/*
 * Stand-in for the async HTTP client's response handler base (the common type of its byte and
 * file handlers) that HttpClient uses. The handler reads the response
 * on the request's thread and hands each outcome to the thread that made it.
 */
package com.loopj.android.http;

import android.os.Handler;
import android.os.Looper;

import cz.msebera.android.httpclient.Header;

import java.io.InputStream;

public abstract class AsyncHttpResponseHandler {

    private final Handler caller =
            new Handler(Looper.myLooper() != null ? Looper.myLooper() : Looper.getMainLooper());

    void post(Runnable runnable) {
        caller.post(runnable);
    }

    /**
     * Reads the response. With no response at all, status is 0 and headers and body are null;
     * error is set for that and for a status of 300 or more.
     */
    abstract void respond(int status, Header[] headers, InputStream body, long length, Throwable error);
}
