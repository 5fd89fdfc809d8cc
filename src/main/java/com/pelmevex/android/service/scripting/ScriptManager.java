package com.pelmevex.android.service.scripting;

/**
 * The script that lets an ad's page reach the app: pelmevex.command(cmd) opens
 * mbrix://command?cmd=..., which the ad screen hands to JsBridge.
 */
public class ScriptManager {

    private static final ScriptManager instance = new ScriptManager();
    private static final String CLIENT = "var pelmevex = window.pelmevex || {};"
            + "pelmevex.command = function(cmd) {"
            + " window.location.href = 'mbrix://command?cmd=' + encodeURIComponent(cmd); };";

    public static ScriptManager getInstance() {
        return instance;
    }

    /** The script, in a script element unless bare. */
    public String emit(boolean bare) {
        return bare ? CLIENT : "<script type=\"text/javascript\">" + CLIENT + "</script>";
    }
}
