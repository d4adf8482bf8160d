/*
 * Carries one audio track entry in four public fields between screens as a Parcelable.
 */
package com.obrilio.vod.player.models;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * An audio track of a movie: its display name, its language tag (ISO code), a description, and
 * its index among the stream's audio tracks.
 */
public class Language implements Parcelable {

    public String name;
    public String tag;
    public String description;
    public int index;

    public Language(String name, String tag, String description, int index) {
        this.name = name;
        this.tag = tag;
        this.description = description;
        this.index = index;
    }

    /**
     * Reads the fields in exactly the order writeToParcel writes them (name, tag, description,
     * index); changing one order without the other shifts every value.
     */
    protected Language(Parcel in) {
        name = in.readString();
        tag = in.readString();
        description = in.readString();
        index = in.readInt();
    }

    /**
     * Lets an Intent or a Bundle rebuild entries, for example through getParcelableArrayListExtra.
     */
    public static final Creator<Language> CREATOR = new Creator<Language>() {
        @Override
        public Language createFromParcel(Parcel in) {
            return new Language(in);
        }

        @Override
        public Language[] newArray(int size) {
            return new Language[size];
        }
    };

    @Override
    public int describeContents() {
        // The parcel holds no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeString(name);
        parcel.writeString(tag);
        parcel.writeString(description);
        parcel.writeInt(index);
    }
}
