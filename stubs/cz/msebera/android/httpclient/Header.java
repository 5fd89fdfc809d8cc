/*
 * Stand-in for the HTTP library's header type that HttpClient uses: getName() is the header's
 * name, getValue() its value.
 */
package cz.msebera.android.httpclient;

public interface Header {

    String getName();

    String getValue();
}
