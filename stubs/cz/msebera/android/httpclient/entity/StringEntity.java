/*
 * Stand-in for the HTTP library's text request body that HttpClient uses: the text is sent as
 * UTF-8.
 */
package cz.msebera.android.httpclient.entity;

import java.io.UnsupportedEncodingException;

public class StringEntity {

    private final byte[] content;

    public StringEntity(String text) throws UnsupportedEncodingException {
        content = text.getBytes("UTF-8");
    }

    /** The body's bytes, as the client sends them. */
    public byte[] bytes() {
        return content;
    }
}
