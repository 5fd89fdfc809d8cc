/*
 * Stand-in for the async HTTP client's request parameters, under the obfuscated name that
 * HttpClient uses. HttpClient adds none, so it holds none.
 */
package com.b.a.a;

public class o {
}
