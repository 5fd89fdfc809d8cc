/*
 * Stand-in for Gson's JsonDeserializationContext under its obfuscated name.
 */
package com.google.b.a;

import com.google.gson.JsonDeserializationContext;

import java.lang.reflect.Type;

public final class i {
    private final JsonDeserializationContext context;

    i(JsonDeserializationContext context) {
        this.context = context;
    }

    /** deserialize. */
    public <T> T a(k json, Type type) {
        return context.deserialize(json.element, type);
    }
}
