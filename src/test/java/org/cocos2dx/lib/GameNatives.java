package org.cocos2dx.lib;

import java.util.ArrayList;
import java.util.List;

/**
 * The game's native side, as the tests and the start example see it: the shadows of the classes
 * that declare natives record here each call that reaches it, as "method arg1 arg2 ...".
 */
public class GameNatives {

    public static final List<String> calls = new ArrayList<String>();

    public static synchronized void record(String method, Object... args) {
        StringBuilder line = new StringBuilder(method);
        for (Object arg : args) {
            line.append(' ').append(arg);
        }
        calls.add(line.toString());
    }
}
