/*
 * Stand-in for the mediation SDK's request-parameters type (Fyber, an ad service).
 */
package com.fyber.requests.params;

public interface ParamsBuilder {

    ParamsBuilder put(String key, Object value);

    String getIdentifier();

    <T> T get(String key);

    <T> T getValueOrDefault(String key, Class<T> cls, T defaultValue);
}
