/*
 * Pairs a key with a value and an optional int, and passes them between Android components as a
 * Parcelable. The key may be a String or an int, but writeToParcel turns it into text, so after a
 * Parcel round trip the key is always a String. The value is cast to String wherever it is read or
 * written.
 */
package com.pelmevex.intranet.dom;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Locale;

public class SimpleItem implements Parcelable {
    private Object key, value;
    public int extraInt;

    public SimpleItem(Object key, Object value) {
        this.key = key;
        this.value = value;
    }

    public SimpleItem(Object key, Object value, int extraInt) {
        this.key = key;
        this.value = value;
        this.extraInt = extraInt;
    }

    public String getKey() {
        return (String) key;
    }

    public int getKeyInteger() {
        // A String key is parsed, so "42" gives 42, and a non-numeric string throws
        // NumberFormatException. Any other key is unboxed as an Integer, and a null key throws.
        return key instanceof String ? Integer.valueOf((String) key) : (int) key;
    }

    public String getValue() {
        return (String) value;
    }

    @Override
    public String toString() {
        return String.format(Locale.getDefault(), "Key: %s Value: %s", key, value);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int i) {
        // A non-String key goes through String.valueOf, so an int 7 travels as "7" and a null key
        // as "null". The value cast throws ClassCastException unless the value is a String or
        // null.
        if (key instanceof String) {
            out.writeStringArray(new String[]{
                    (String) key,
                    (String) value});
        } else {
            out.writeStringArray(new String[]{
                    String.valueOf(key),
                    (String) value});
        }
        out.writeInt(extraInt);
    }

    public static final Parcelable.Creator<SimpleItem> CREATOR = new Parcelable.Creator<SimpleItem>() {
        public SimpleItem createFromParcel(Parcel in) {
            return new SimpleItem(in);
        }

        public SimpleItem[] newArray(int size) {
            return new SimpleItem[size];
        }
    };

    private SimpleItem(Parcel in) {
        String[] obj = new String[2];
        in.readStringArray(obj);
        key = obj[0];
        value = obj[1];
        extraInt = in.readInt();
    }
}
