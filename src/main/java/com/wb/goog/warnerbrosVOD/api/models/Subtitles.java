/*
 * Holds one subtitle string per language, filled by Gson from JSON keys named after each language,
 * and parcelled as three strings in French, Dutch, English order.
 */
package com.wb.goog.warnerbrosVOD.api.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class Subtitles implements Parcelable {

    @SerializedName("Français")
    public String fr;

    @SerializedName("Nederlands")
    public String nl;

    @SerializedName("English")
    public String en;

    public Subtitles() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // A language missing from the JSON stays null; writeString and readString carry null
        // through, so the order here must match the Parcel constructor exactly.
        dest.writeString(this.fr);
        dest.writeString(this.nl);
        dest.writeString(this.en);
    }

    protected Subtitles(Parcel in) {
        this.fr = in.readString();
        this.nl = in.readString();
        this.en = in.readString();
    }

    public static final Parcelable.Creator<Subtitles> CREATOR = new Parcelable.Creator<Subtitles>() {
        @Override
        public Subtitles createFromParcel(Parcel source) {
            return new Subtitles(source);
        }

        @Override
        public Subtitles[] newArray(int size) {
            return new Subtitles[size];
        }
    };
}
