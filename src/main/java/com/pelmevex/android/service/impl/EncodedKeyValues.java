/*
 * Builds a URI by appending key-value pairs to a base URL, in the order the pairs were first set.
 * Each key and value is encoded by the chosen mapper. The query starts with prefix, or with
 * pairSeparator when the URL already contains the prefix.
 */
package com.pelmevex.android.service.impl;

import java.io.UnsupportedEncodingException;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;

/**
 * A URL with key-value pairs appended: prefix before the first pair (pairSeparator when the URL
 * already has one), keys and values encoded by the mapper.
 */
public class EncodedKeyValues {

    /** Encodes a key or value. */
    public interface CharacterMapper {
        String map(String text);
    }

    /** Percent-encodes every byte but unreserved characters (RFC 3986), formatted in the locale. */
    public static class GenericLocaleReplaceCharacterMapper implements CharacterMapper {
        private final Locale locale;

        public GenericLocaleReplaceCharacterMapper(Locale locale) {
            this.locale = locale;
        }

        public String map(String text) {
            StringBuilder out = new StringBuilder();
            try {
                for (byte b : text.getBytes("UTF-8")) {
                    // Masking with 0xff maps each UTF-8 byte to 0..255, so a multi-byte character
                    // is encoded byte by byte: 'é' is bytes C3 A9 and becomes "%C3%A9".
                    char c = (char) (b & 0xff);
                    if ((c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z') || (c >= '0' && c <= '9') || "-._~".indexOf(c) >= 0) {
                        out.append(c);
                    } else {
                        // A space (byte 0x20) becomes "%20".
                        out.append(String.format(locale, "%%%02X", b & 0xff));
                    }
                }
            } catch (UnsupportedEncodingException e) {
                throw new IllegalStateException(e);
            }
            return out.toString();
        }
    }

    private final String prefix;
    private final String pairSeparator;
    private final String keyValueSeparator;
    private final CharacterMapper mapper;
    private final Map<String, String> items = new LinkedHashMap<String, String>();
    private String url = "";

    public EncodedKeyValues(String prefix, String pairSeparator, String keyValueSeparator, CharacterMapper mapper) {
        this.prefix = prefix;
        this.pairSeparator = pairSeparator;
        this.keyValueSeparator = keyValueSeparator;
        this.mapper = mapper;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setItem(String key, String value) {
        items.put(key, value);
    }

    public URI toURI() throws URISyntaxException {
        StringBuilder out = new StringBuilder(url);
        String separator = url.contains(prefix) ? pairSeparator : prefix;
        for (Map.Entry<String, String> item : items.entrySet()) {
            out.append(separator).append(mapper.map(item.getKey())).append(keyValueSeparator).append(mapper.map(item.getValue()));
            // Every pair after the first is joined with pairSeparator.
            separator = pairSeparator;
        }
        return new URI(out.toString());
    }
}
