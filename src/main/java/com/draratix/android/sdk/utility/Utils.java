package com.draratix.android.sdk.utility;

import android.os.Looper;
import android.os.Parcel;
import android.os.Parcelable;

import com.squareup.okhttp.RequestBody;

import java.io.IOException;

import okio.Buffer;

/**
 * Thread checks, parcel helpers and comparisons shared by the SDK.
 */
public final class Utils {

    private Utils() {
    }

    /**
     * Throws when called off the main thread.
     */
    public static void assertRunningOnMainThread() {
        if (Looper.myLooper() != Looper.getMainLooper()) {
            throw new IllegalStateException("Must be called on the main thread.");
        }
    }

    /**
     * Throws when called on the main thread.
     */
    public static void assertRunningOnBackgroundThread() {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            throw new IllegalStateException("Must not be called on the main thread.");
        }
    }

    /**
     * The text of a request body, as it goes on the wire.
     */
    public static String bodyToString(RequestBody body) {
        final Buffer buffer = new Buffer();
        try {
            body.writeTo(buffer);
        } catch (IOException e) {
            DraraTixLog.e("Could not read the request body.", e);
        }
        return buffer.readUtf8();
    }

    /**
     * Null-safe equals: two nulls are equal.
     */
    public static boolean compareObjects(Object first, Object second) {
        return first == null ? second == null : first.equals(second);
    }

    /**
     * Reads a Parcelable written by {@link #writeToParcel}; null stays null.
     */
    public static <T extends Parcelable> T readFromParcel(Parcel in, Class<T> type) {
        return type.cast(in.readParcelable(type.getClassLoader()));
    }

    public static void writeToParcel(Parcel dest, Parcelable value, int flags) {
        dest.writeParcelable(value, flags);
    }

    public static String readStringFromParcel(Parcel in) {
        return in.readString();
    }

    public static void writeStringToParcel(Parcel dest, String value) {
        dest.writeString(value);
    }

    public static boolean readBooleanFromParcel(Parcel in) {
        return in.readInt() != 0;
    }

    public static void writeBooleanToParcel(Parcel dest, boolean value) {
        dest.writeInt(value ? 1 : 0);
    }
}
