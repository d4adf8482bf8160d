/*
 * Holds one subtitle track as a URL, a display name and a language, and lets it be passed between
 * Android components as a Parcelable.
 */
package com.obrilio.vod.player.models;

import android.os.Parcel;
import android.os.Parcelable;

public class Caption implements Parcelable {

    public String url;
    public String name;
    public String language;

    public Caption() {
    }

    public Caption(String url, String name, String language) {
        this.url = url;
        this.name = name;
        this.language = language;
    }

    /**
     * Reads the three strings in the same order writeToParcel writes them (url, name, language).
     * Changing one order without the other would silently swap values.
     */
    protected Caption(Parcel in) {
        url = in.readString();
        name = in.readString();
        language = in.readString();
    }

    /**
     * Android uses CREATOR to rebuild Caption objects and arrays from a Parcel. It delegates to
     * the protected Parcel constructor.
     */
    public static final Creator<Caption> CREATOR = new Creator<Caption>() {
        @Override
        public Caption createFromParcel(Parcel in) {
            return new Caption(in);
        }

        @Override
        public Caption[] newArray(int size) {
            return new Caption[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeString(url);
        parcel.writeString(name);
        parcel.writeString(language);
    }
}
