package com.pelmevex.android.service.bridge;

import android.webkit.WebView;

import com.pelmevex.android.service.core.Logger;

import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Between an ad's page and the app. Handler classes are registered under a name; a command
 * "name.method" or "name.method:argument" calls the first public static method of that name, on
 * the classes registered under that name, that takes the argument (a String) or nothing. evaluate
 * runs script in the page.
 */
public class JsBridge {

    private static final JsBridge instance = new JsBridge();
    private final Map<String, List<Class<?>>> handlers = new HashMap<String, List<Class<?>>>();
    private volatile WebView webView;

    public static JsBridge getInstance() {
        return instance;
    }

    public synchronized void register(String name, Class<?> handler) {
        if (!handlers.containsKey(name)) {
            handlers.put(name, new ArrayList<Class<?>>());
        }
        if (!handlers.get(name).contains(handler)) {
            handlers.get(name).add(handler);
        }
    }

    public synchronized void handleCommand(String command) {
        try {
            command = URLDecoder.decode(command, "UTF-8");
            int dot = command.indexOf('.');
            int colon = command.indexOf(':', dot);
            String method = colon < 0 ? command.substring(dot + 1) : command.substring(dot + 1, colon);
            List<Class<?>> classes = handlers.get(command.substring(0, Math.max(dot, 0)));
            for (int i = 0; classes != null && i < classes.size(); i++) {
                for (Method m : classes.get(i).getMethods()) {
                    if (m.getName().equals(method) && Modifier.isStatic(m.getModifiers())
                            && m.getParameterTypes().length == (colon < 0 ? 0 : 1)) {
                        if (colon < 0) {
                            m.invoke(null);
                        } else {
                            m.invoke(null, command.substring(colon + 1));
                        }
                        return;
                    }
                }
            }
            Logger.debug("no handler for command " + command);
        } catch (Exception e) {
            Logger.warn("command failed: " + command, e);
        }
    }

    public void attach(WebView webView) {
        this.webView = webView;
    }

    /** Runs the script in the attached page, on its thread. */
    public void evaluate(final String js) {
        final WebView view = webView;
        if (view != null) {
            view.post(new Runnable() {
                public void run() {
                    view.loadUrl("javascript:" + js);
                }
            });
        }
    }
}
