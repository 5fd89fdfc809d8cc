/*
 * Stand-in for the HTTP library's text request body, under the obfuscated name that HttpClient
 * uses: the text is sent as UTF-8.
 */
package b.a.a.a.g;

import java.io.UnsupportedEncodingException;

public class g {

    private final byte[] content;

    public g(String text) throws UnsupportedEncodingException {
        content = text.getBytes("UTF-8");
    }

    /** The body's bytes, as the client sends them. */
    public byte[] bytes() {
        return content;
    }
}
