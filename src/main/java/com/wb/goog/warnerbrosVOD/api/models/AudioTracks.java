/*
 * Models per-language audio track choices that Gson fills from JSON keyed by language name, and
 * lets them pass between Android components as Parcelables. Each language maps to an optional
 * AudioTrack holding an index and a code, and a track can be turned into a player Language object.
 * The outer parcel writes the three tracks as nested Parcelables, so reading must follow the same
 * French, English, Dutch order.
 */
package com.wb.goog.warnerbrosVOD.api.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;
import com.obrilio.vod.player.models.Language;

public class AudioTracks implements Parcelable {

    @SerializedName("Français")
    public AudioTrack frAudioTrack;

    @SerializedName("English")
    public AudioTrack enAudioTrack;

    @SerializedName("Nederlands")
    public AudioTrack nlAudioTrack;

    public AudioTracks() {
    }

    public static class AudioTrack implements Parcelable {
        public int index;
        public String code;

        public AudioTrack() {
        }

        /**
         * Callers supply the display name; the stored code and index are passed through, with null
         * as the third argument.
         */
        public Language toLanguage(String name) {
            return new Language(name, code, null, index);
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeInt(this.index);
            dest.writeString(this.code);
        }

        protected AudioTrack(Parcel in) {
            this.index = in.readInt();
            this.code = in.readString();
        }

        public static final Parcelable.Creator<AudioTrack> CREATOR = new Parcelable.Creator<AudioTrack>() {
            @Override
            public AudioTrack createFromParcel(Parcel source) {
                return new AudioTrack(source);
            }

            @Override
            public AudioTrack[] newArray(int size) {
                return new AudioTrack[size];
            }
        };
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // writeParcelable records a null marker for a missing track, so a language absent from the
        // JSON comes back as null instead of failing.
        dest.writeParcelable(this.frAudioTrack, 0);
        dest.writeParcelable(this.enAudioTrack, 0);
        dest.writeParcelable(this.nlAudioTrack, 0);
    }

    protected AudioTracks(Parcel in) {
        // readParcelable needs the nested type's class loader to rebuild AudioTrack instances.
        this.frAudioTrack = in.readParcelable(AudioTrack.class.getClassLoader());
        this.enAudioTrack = in.readParcelable(AudioTrack.class.getClassLoader());
        this.nlAudioTrack = in.readParcelable(AudioTrack.class.getClassLoader());
    }

    public static final Parcelable.Creator<AudioTracks> CREATOR = new Parcelable.Creator<AudioTracks>() {
        @Override
        public AudioTracks createFromParcel(Parcel source) {
            return new AudioTracks(source);
        }

        @Override
        public AudioTracks[] newArray(int size) {
            return new AudioTracks[size];
        }
    };
}
