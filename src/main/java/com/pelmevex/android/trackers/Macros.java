package com.pelmevex.android.trackers;

import com.pelmevex.android.service.PelmeVexService;
import com.pelmevex.android.workflow.AdState;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The %MACRO% values that ad calls, trackers and creatives are filled with: those the service and
 * the workflows set for the ad being loaded (%ZONE%, %PROPERTY%, %CRID%...), then the session's
 * (%APPID%, %SESSIONID%, %DEVICEID%, %IP%, %UA%).
 */
public class Macros {

    private static final Pattern MACRO = Pattern.compile("%[A-Z_]+%");
    private static final String[] STATE_MACROS = {"%ZONE%", "%CRID%", "%ORDID%", "%LINE_ITEM_ID%", "%ADVERTISER_ID%"};
    private static final Macros instance = new Macros();
    private static final Random random = new Random();

    public final Map<String, Object> macros = Collections.synchronizedMap(new HashMap<String, Object>());

    public static Macros getInstance() {
        return instance;
    }

    public static String random() {
        return String.valueOf(random.nextInt(Integer.MAX_VALUE));
    }

    /** The value of a macro such as "%ZONE%", or null when it has none. */
    public String get(String macro) {
        Object value = macros.get(macro);
        if (value != null) {
            return value.toString();
        }
        if ("%APPID%".equals(macro)) {
            return PelmeVexService.getAppId();
        } else if ("%SESSIONID%".equals(macro)) {
            return PelmeVexService.getSessionId();
        } else if ("%DEVICEID%".equals(macro)) {
            return PelmeVexService.getDeviceIdentifier();
        } else if ("%IP%".equals(macro)) {
            return PelmeVexService.getLocalIpAddress();
        } else if ("%UA%".equals(macro)) {
            return PelmeVexService.getUserAgent();
        }
        return null;
    }

    /** Makes the ad's ids the current macro values. */
    public void addStateforZone(AdState state) {
        for (String macro : STATE_MACROS) {
            String value = state.get(macro);
            if (value != null) {
                macros.put(macro, value);
            }
        }
    }

    /** The text with each macro that has a value replaced by it; other macros stay. */
    public String findAndReplace(String text) {
        return findAndReplace(text, null, false);
    }

    /** The same, taking the ad's own values first, and URL-encoding the values if asked. */
    String findAndReplace(String text, AdState state, boolean encode) {
        if (text == null) {
            return null;
        }
        Matcher m = MACRO.matcher(text);
        StringBuffer out = new StringBuffer();
        while (m.find()) {
            String value = state == null ? null : state.get(m.group());
            if (value == null) {
                value = get(m.group());
            }
            if (value == null) {
                value = m.group();
            } else if (encode) {
                try {
                    value = URLEncoder.encode(value, "UTF-8");
                } catch (UnsupportedEncodingException e) {
                    throw new IllegalStateException(e);
                }
            }
            m.appendReplacement(out, Matcher.quoteReplacement(value));
        }
        m.appendTail(out);
        return out.toString();
    }
}
