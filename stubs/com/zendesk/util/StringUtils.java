/* Stand-in for the Zendesk SDK's StringUtils (a help-desk service's helpers). */
package com.zendesk.util;

public class StringUtils {

    /** The text with its first letter in upper case; null and "" stay as they are. */
    public static String capitalize(String text) {
        if (text == null || text.isEmpty()) {
            return text;
        }
        return Character.toUpperCase(text.charAt(0)) + text.substring(1);
    }
}
