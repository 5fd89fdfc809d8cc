package com.pelmevex.android.controller;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class AdSourceLoader {

    /** The group of the first match of the pattern in the text; null when none or no text. */
    public static String matchGroup(String text, String regex, int group) {
        if (text == null) {
            return null;
        }
        Matcher m = Pattern.compile(regex).matcher(text);
        return m.find() ? m.group(group) : null;
    }
}
