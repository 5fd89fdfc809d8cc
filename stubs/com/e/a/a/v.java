/*
 * Stand-in for OkHttp 2's Request under its obfuscated name: the failed request that a callback
 * is told of (nothing reads it).
 */
package com.e.a.a;

public final class v {
}
