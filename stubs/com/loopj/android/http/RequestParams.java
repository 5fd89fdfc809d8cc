/*
 * Stand-in for the async HTTP client's request parameters that HttpClient uses. HttpClient adds
 * none, so it holds none.
 */
package com.loopj.android.http;

public class RequestParams {
}
