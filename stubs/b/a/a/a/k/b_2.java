/*
 * Stand-in for the HTTP library's plain header (a name and a value), under the obfuscated name
 * that HttpClient uses.
 */
package b.a.a.a.k;

import b.a.a.a.e_2;

public class b_2 implements e_2 {

    private final String name;
    private final String value;

    public b_2(String name, String value) {
        this.name = name;
        this.value = value;
    }

    public String c() {
        return name;
    }

    public String d() {
        return value;
    }
}
