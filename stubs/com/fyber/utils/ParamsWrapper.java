/*
 * Stand-in for the mediation SDK's string view of a parameter map (Fyber, an ad service): a
 * read-only view that shows each value of the map it wraps as a string, as the map is now.
 */
package com.fyber.utils;

import java.util.AbstractMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

public class ParamsWrapper extends AbstractMap<String, String> {

    private final Map<String, Object> params;

    public ParamsWrapper(Map<String, Object> params) {
        this.params = params;
    }

    @Override
    public Set<Entry<String, String>> entrySet() {
        Set<Entry<String, String>> entries = new LinkedHashSet<>();
        for (Entry<String, Object> entry : params.entrySet()) {
            entries.add(new SimpleImmutableEntry<>(entry.getKey(), Objects.toString(entry.getValue(), null)));
        }
        return entries;
    }
}
