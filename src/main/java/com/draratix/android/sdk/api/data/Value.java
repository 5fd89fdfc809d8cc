/*
 * A label and value pair for one selectable choice in a requirement. It is filled by Gson or
 * rebuilt from a Parcel as two strings, label first. equals compares both strings null-safely, and
 * hashCode hashes the same two fields, so equal Values give equal hashes.
 */
package com.draratix.android.sdk.api.data;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;
import com.draratix.android.sdk.utility.Utils;

import java.util.Objects;

/**
 * Model class for the API required form reply Value Field.
 */
public final class Value implements Parcelable {
    // Values
    @SerializedName("Label") private final String label;
    @SerializedName("Value") private final String value;

    // Serialized field names
    public static final String FIELD_LABEL = "Label";
    /**
     * These constants repeat the SerializedName keys on the fields above and must change along
     * with them.
     */
    public static final String FIELD_VALUE = "Value";

    public static final Parcelable.Creator<Value> CREATOR = new Parcelable.Creator<Value>() {
        @Override
        public Value createFromParcel(Parcel source) {
            return new Value(source);
        }

        @Override
        public Value[] newArray(int size) {
            return new Value[size];
        }
    };

    public Value(Parcel in) {
        label = Utils.readStringFromParcel(in);
        value = Utils.readStringFromParcel(in);
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }

        if (!(obj instanceof Value)) {
            return false;
        }

        final Value that = (Value) obj;

        // The other object's getters are compared against this object's fields. TextUtils.equals
        // treats two nulls as equal.
        return TextUtils.equals(that.getLabel(), this.label)
                && TextUtils.equals(that.getValue(), this.value);
    }

    @Override
    public int hashCode() {
        // This hash uses the same two fields as equals. For example, two Values with label "A" and
        // null value are equal and give the same hash.
        return Objects.hash(label, value);
    }

    public Value(String _label, String _value) {
        this.label = _label;
        this.value = _value;
    }

    public String getLabel() {
        return label;
    }

    public String getValue() {
        return value;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The label is written first, matching the read order in the Parcel constructor.
        Utils.writeStringToParcel(dest, label);
        Utils.writeStringToParcel(dest, value);
    }
}
