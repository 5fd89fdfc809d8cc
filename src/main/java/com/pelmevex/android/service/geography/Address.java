package com.pelmevex.android.service.geography;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.apache.http.Header;
import org.apache.http.HttpResponse;

/** Where the server places the device: the "X-Geo-*" headers of its answer (country, city...). */
public class Address {

    private final Map<String, String> fields = new HashMap<String, String>();

    public void parseHeaders(HttpResponse response) {
        for (Header header : response.getAllHeaders()) {
            String name = header.getName().toLowerCase(Locale.US);
            if (name.startsWith("x-geo-")) {
                fields.put(name.substring(6), header.getValue());
            }
        }
    }
}
