/*
 * Tests DefaultParams as a key-value map whose values come back raw, typed with a default, or as a
 * string map that follows later puts.
 */
package com.fyber.mediation.params;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import java.util.Map;

import org.junit.Test;

public class DefaultParamsTest {

    @Test
    public void paramsArePutAndReadBackWithDefaultsAndAsStrings() {
        DefaultParams params = new DefaultParams();
        assertEquals(Map.of(), params.getStringParamsOrEmpty());
        assertNull(params.get("count"));

        // put chains, and the blank key is dropped, so it never shows up in the string map.
        params.put("count", 3).put(" ", "dropped");
        params.putParam("name", "x");

        assertEquals(Integer.valueOf(3), params.get("count"));
        assertEquals("x", params.getValueOrDefault("name", String.class, "none"));
        // A value of another type gives the default, just as a missing key does.
        assertEquals("none", params.getValueOrDefault("count", String.class, "none"));
        assertEquals("none", params.getValueOrDefault("other", String.class, "none"));
        assertEquals(Map.of("count", "3", "name", "x"), params.getStringParamsOrEmpty());
        params.put("count", 4);
        assertEquals("4", params.getStringParamsOrEmpty().get("count"));
        // Both getters return the same map instance once it is non-empty.
        assertSame(params.getStringParamsOrEmpty(), params.getStringParams());
    }
}
