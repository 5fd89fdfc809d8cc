package com.pelmevex.android.service.mdos.local;

import android.os.Environment;

import java.net.MalformedURLException;
import java.net.URL;

public class Utils {

    /** Whether external storage, where ad files are kept, is mounted. */
    public static boolean isSdCardPresent() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    /** Whether the text is an http(s) URL. */
    public static boolean isValidURL(String text) {
        try {
            return new URL(text).getProtocol().startsWith("http");
        } catch (MalformedURLException e) {
            return false;
        }
    }
}
