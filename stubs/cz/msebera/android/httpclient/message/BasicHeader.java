/*
 * Stand-in for the HTTP library's plain header (a name and a value) that HttpClient uses.
 */
package cz.msebera.android.httpclient.message;

import cz.msebera.android.httpclient.Header;

public class BasicHeader implements Header {

    private final String name;
    private final String value;

    public BasicHeader(String name, String value) {
        this.name = name;
        this.value = value;
    }

    public String getName() {
        return name;
    }

    public String getValue() {
        return value;
    }
}
