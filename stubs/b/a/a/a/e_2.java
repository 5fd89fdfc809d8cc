/*
 * Stand-in for the HTTP library's header type, under the obfuscated name that HttpClient uses:
 * c() is the header's name, d() its value.
 */
package b.a.a.a;

public interface e_2 {

    String c();

    String d();
}
