/*
 * Stand-in for Gson under its obfuscated name: hands on to the served Gson.
 */
package com.google.b.a;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;

public final class e {
    private final Gson gson;

    e(Gson gson) {
        this.gson = gson;
    }

    /** fromJson; malformed input throws s. */
    public <T> T a(String json, Class<T> type) {
        try {
            return gson.fromJson(json, type);
        } catch (JsonParseException error) {
            throw new s(error);
        }
    }
}
