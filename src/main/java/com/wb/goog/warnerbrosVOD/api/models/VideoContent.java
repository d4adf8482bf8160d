/*
 * Groups everything needed to play one title: one Content for the JSON key est and one for stream,
 * plus the per-language subtitles and audio tracks. Each Content pairs a movie string with a
 * license string. All four parts are nested Parcelables, written and read in the same order, and
 * null entries survive the round trip.
 */
package com.wb.goog.warnerbrosVOD.api.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class VideoContent implements Parcelable {

    @SerializedName("est")
    public Content offline;

    @SerializedName("stream")
    public Content stream;

    public Subtitles subtitles;

    public AudioTracks audio;

    public VideoContent() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Null parts are written as null markers, so a title with only a stream, or without
        // subtitles, parcels without error.
        dest.writeParcelable(this.offline, 0);
        dest.writeParcelable(this.stream, 0);
        dest.writeParcelable(this.subtitles, 0);
        dest.writeParcelable(this.audio, 0);
    }

    protected VideoContent(Parcel in) {
        // Each readParcelable gets the loader of the class it rebuilds; offline and stream both
        // use Content, so swapping the write order of those two would silently exchange them.
        this.offline = in.readParcelable(Content.class.getClassLoader());
        this.stream = in.readParcelable(Content.class.getClassLoader());
        this.subtitles = in.readParcelable(Subtitles.class.getClassLoader());
        this.audio = in.readParcelable(AudioTracks.class.getClassLoader());
    }

    public static final Parcelable.Creator<VideoContent> CREATOR = new Parcelable.Creator<VideoContent>() {
        @Override
        public VideoContent createFromParcel(Parcel source) {
            return new VideoContent(source);
        }

        @Override
        public VideoContent[] newArray(int size) {
            return new VideoContent[size];
        }
    };

    public static class Content implements Parcelable {
        public String movie;
        public String license;

        public Content() {
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // Movie is written before license, matching the Parcel constructor's read order.
            dest.writeString(this.movie);
            dest.writeString(this.license);
        }

        protected Content(Parcel in) {
            this.movie = in.readString();
            this.license = in.readString();
        }

        public static final Parcelable.Creator<Content> CREATOR = new Parcelable.Creator<Content>() {
            @Override
            public Content createFromParcel(Parcel source) {
                return new Content(source);
            }

            @Override
            public Content[] newArray(int size) {
                return new Content[size];
            }
        };
    }
}
