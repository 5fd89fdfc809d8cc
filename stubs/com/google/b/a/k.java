/*
 * Stand-in for Gson's JsonElement under its obfuscated name; m() is getAsJsonArray, whose a() is
 * size().
 */
package com.google.b.a;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;

import java.util.Iterator;

public class k {
    final JsonElement element;

    k(JsonElement element) {
        this.element = element;
    }

    public Array m() {
        return new Array(element.getAsJsonArray());
    }

    /** Gson's JsonArray. */
    public static final class Array implements Iterable<k> {
        private final JsonArray array;

        Array(JsonArray array) {
            this.array = array;
        }

        public int a() {
            return array.size();
        }

        @Override
        public Iterator<k> iterator() {
            final Iterator<JsonElement> items = array.iterator();
            return new Iterator<k>() {
                public boolean hasNext() {
                    return items.hasNext();
                }

                public k next() {
                    return new k(items.next());
                }
            };
        }
    }
}
