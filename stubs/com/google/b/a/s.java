/*
 * Stand-in for Gson's JsonSyntaxException under its obfuscated name.
 */
package com.google.b.a;

public class s extends RuntimeException {
    public s(Throwable cause) {
        super(cause);
    }
}
