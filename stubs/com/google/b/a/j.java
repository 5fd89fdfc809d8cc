/*
 * Stand-in for Gson's JsonDeserializer under its obfuscated name.
 */
package com.google.b.a;

import java.lang.reflect.Type;

public interface j<T> {
    T deserialize(k json, Type typeOfT, i context);
}
