/*
 * Collects request parameters in a lazily created object map, with a string view over that same
 * map. Both are built together on the first write, so every read method must cope with the map not
 * existing yet. In that case get and getValue return null, and getStringParamsOrEmpty returns an
 * empty map.
 */
package com.fyber.mediation.params;

import com.fyber.requests.params.ParamsBuilder;
import com.fyber.utils.KeyValidator;
import com.fyber.utils.MapUtils;
import com.fyber.utils.ParamsWrapper;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public final class DefaultParams implements ParamsBuilder {
    public static String AD_ID_KEY = "AD_ID";
    private Map<String, String> stringParams;
    private Map<String, Object> objectParams;
    private Map<String, String> stringParamsView;

    @Override
    public final ParamsBuilder put(String key, Object value) {
        return putParam(key, value);
    }

    public final Map<String, Object> getObjectParams() {
        if (this.objectParams == null) {
            this.objectParams = new HashMap<>();
            // The view wraps the same map, so later puts show up in it without rebuilding.
            this.stringParamsView = new ParamsWrapper(this.objectParams);
        }
        return this.objectParams;
    }

    @Override
    public final String getIdentifier() {
        return "";
    }

    @Override
    public final <T> T get(String key) {
        return this.objectParams != null ? (T) this.objectParams.get(key) : null;
    }

    public final <T> T getValue(String key, Class<T> cls) {
        if (MapUtils.isNotEmpty(this.objectParams)) {
            Object value = this.objectParams.get(key);
            // The check uses isAssignableFrom, so subclass values match: an Integer stored under a
            // key is returned for Number.class but gives null for String.class.
            if (value != null && cls.isAssignableFrom(value.getClass())) {
                return cls.cast(value);
            }
        }
        return null;
    }

    @Override
    public final <T> T getValueOrDefault(String key, Class<T> cls, T defaultValue) {
        T value = getValue(key, cls);
        // A stored null and a value of the wrong type both fall back to defaultValue.
        return value != null ? value : defaultValue;
    }

    public final Map<String, String> getStringParams() {
        // Null until the first accepted putParam or getObjectParams call creates the map.
        return this.stringParamsView;
    }

    public final DefaultParams putParam(String name, Object value) {
        // Names that fail KeyValidator are dropped without notice, and the builder is still
        // returned for chaining.
        if (KeyValidator.isValid(name)) {
            getObjectParams().put(name, value);
        }
        return this;
    }

    public final Map<String, String> getStringParamsOrEmpty() {
        return MapUtils.isNotEmpty(this.objectParams) ? this.stringParamsView : Collections.emptyMap();
    }
}
