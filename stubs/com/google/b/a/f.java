/*
 * Stand-in for Gson's GsonBuilder under its obfuscated name: hands on to the served Gson, with a
 * field naming that reads the @c_2 key of each field.
 */
package com.google.b.a;

import com.google.b.a.a.c_2;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonDeserializer;

import java.lang.reflect.Type;

public final class f {
    private final GsonBuilder builder = new GsonBuilder().setFieldNamingStrategy(field -> {
        final c_2 name = field.getAnnotation(c_2.class);
        return name != null ? name.a() : field.getName();
    });

    /** registerTypeAdapter, for a deserializer. */
    public f a(Type type, final j<?> deserializer) {
        builder.registerTypeAdapter(type, (JsonDeserializer<Object>) (json, typeOfT, context) ->
                deserializer.deserialize(new k(json), typeOfT, new i(context)));
        return this;
    }

    /** create. */
    public e a() {
        return new e(builder.create());
    }
}
