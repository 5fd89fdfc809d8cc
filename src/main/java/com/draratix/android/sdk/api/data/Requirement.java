/*
 * Describes one item of user information that an offer asks for: its name, title, package,
 * feature, Type, version and an optional list of selectable Values. It is filled by Gson or
 * rebuilt from a Parcel. The Parcel layout is four strings, the Type name as a string, a double,
 * then a typed Value list.
 */
package com.draratix.android.sdk.api.data;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;
import com.draratix.android.sdk.utility.Utils;

import java.util.List;

/**
 * Model class for the API required form reply for app user requirement.
 */
@SuppressWarnings("PMD.TooManyFields")
public final class Requirement implements Parcelable {
    // Fields
    @SerializedName("Name") private final String name;
    @SerializedName("Title") private final String title;
    @SerializedName("Package") private final String packageName;
    @SerializedName("Feature") private final String feature;
    // Type
    @SerializedName("Type") private final Type type;
    @SerializedName("Version") private final double version;
    @SerializedName("Values") private final ImmutableList<Value> values;

    public static final Parcelable.Creator<Requirement> CREATOR = new Parcelable.Creator<Requirement>() {
        @Override
        public Requirement createFromParcel(Parcel source) {
            return new Requirement(source);
        }

        @Override
        public Requirement[] newArray(int size) {
            return new Requirement[size];
        }
    };

    /**
     * Enum for current requirement types.
     */
    public static enum Type {
        /**
         * A Type travels through the Parcel as name() and comes back through valueOf, so renaming
         * or removing a constant breaks reading of data written with the old name.
         */
        Date,
        Location,
        SingleSelectSet
    }

    public Requirement(Parcel in) {
        name = Utils.readStringFromParcel(in);
        title = Utils.readStringFromParcel(in);
        packageName = Utils.readStringFromParcel(in);
        feature = Utils.readStringFromParcel(in);
        // Enum.valueOf throws if the string read back matches no constant. It also throws if the
        // string is null.
        type = Type.valueOf(Utils.readStringFromParcel(in));
        version = in.readDouble();

        // A null Value list stays null, and a non-null one is wrapped in an ImmutableList.
        List<Value> readList = in.createTypedArrayList(Value.CREATOR);
        values = (readList != null)
                ? new ImmutableList<>(readList.toArray(new Value[readList.size()]))
                : null;
    }

    public Requirement(String _name, String _title, String _package, String _feature,
                       Type _type, double _version, ImmutableList<Value> _values) {
        name = _name;
        title = _title;
        packageName = _package;
        feature = _feature;
        type = _type;
        version = _version;
        values = _values;
    }

    @Override
    public boolean equals(final Object obj) {
        if (this == obj) {
            return true;
        }

        if (!(obj instanceof Requirement)) {
            return false;
        }

        final Requirement that = (Requirement) obj;

        // Strings are compared null-safely with TextUtils.equals, type by enum identity, and
        // version with ==, which also means a NaN version never equals itself.
        return TextUtils.equals(that.name, this.name)
                && TextUtils.equals(that.title, this.title)
                && TextUtils.equals(that.packageName, this.packageName)
                && TextUtils.equals(that.feature, this.feature)
                && (that.version == this.version)
                && (that.type == this.type)
                && Utils.compareObjects(that.values, this.values);
    }


    public String getFeature() {
        return feature;
    }

    public String getName() {
        return name;
    }

    public String getPackage() {
        return packageName;
    }

    public String getTitle() {
        return title;
    }

    public Type getType() {
        return type;
    }

    public ImmutableList<Value> getValues() {
        return values;
    }

    public double getVersion() {
        return version;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        Utils.writeStringToParcel(dest, name);
        Utils.writeStringToParcel(dest, title);
        Utils.writeStringToParcel(dest, packageName);
        Utils.writeStringToParcel(dest, feature);
        // type must be non-null at write time, because name() is called on it directly.
        Utils.writeStringToParcel(dest, type.name());
        dest.writeDouble(version);
        dest.writeTypedList(values);
    }
}
