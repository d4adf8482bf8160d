/*
 * Maps the JSON "movies" array to movieList and carries it in a Parcel as a typed list of Movie.
 */
package com.wb.goog.warnerbrosVOD.api.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * The movies rented on the account. Parcelable so that the home screen keeps the list in its
 * saved state.
 */
public class Movies implements Parcelable {

    @SerializedName("movies")
    public List<Movie> movieList;

    /**
     * Leaves movieList null until it is filled.
     */
    public Movies() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Written as a typed list so that the Parcel constructor can rebuild it with
        // Movie.CREATOR; a null list comes back null.
        dest.writeTypedList(this.movieList);
    }

    protected Movies(Parcel in) {
        this.movieList = in.createTypedArrayList(Movie.CREATOR);
    }

    public static final Parcelable.Creator<Movies> CREATOR = new Parcelable.Creator<Movies>() {
        @Override
        public Movies createFromParcel(Parcel source) {
            return new Movies(source);
        }

        @Override
        public Movies[] newArray(int size) {
            return new Movies[size];
        }
    };
}
