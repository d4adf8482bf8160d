/*
 * Holds one catalogue entry as parsed by Gson, with helpers that compare the expires string to the
 * current clock. isExpired, daysApart and hoursApart each parse expires with the same pattern and
 * swallow parse errors, falling back to expired, zero days and zero hours respectively.
 * normalizeDate is a static formatter for other date strings. The object is Parcelable, writing
 * every field in a fixed order that the Parcel constructor reads back identically.
 */
package com.wb.goog.warnerbrosVOD.api.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.util.concurrent.TimeUnit;

import org.joda.time.DateTime;
import org.joda.time.Days;
import org.joda.time.LocalDate;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;

public class Movie implements Parcelable {

    public String id;

    @SerializedName("movie_id")
    public int movieId;

    public String title;
    public String genre;
    public String directors;
    public String actors;
    public String synopsis;
    public String expires;
    public String year;
    public String duration;

    @SerializedName("trailer")
    public String trailerUrl;

    @SerializedName("mp4_filesize")
    public long fileSize;

    @SerializedName("release_date")
    public String releaseDate;

    public Movie() {
    }

    /**
     * Returns the input unchanged when it can't be parsed as an ISO date; otherwise it is
     * reformatted as two-digit day, full month name and four-digit year.
     */
    public static String normalizeDate(String date) {
        String result = date;
        try {
            DateTime d = DateTime.parse(date);
            result = d.toString("dd MMMM yyyy");
        } catch (Exception e) {
        }
        return result;
    }

    public boolean isExpired() {
        boolean expired;

        try {
            DateTimeFormatter fmt = DateTimeFormat.forPattern("yyyy-MM-dd HH:mm:ssZ");
            // Expects year-month-day, a space, the time and a numeric zone offset; any other text
            // throws and lands in the catch, which counts the movie as expired.
            DateTime expiryDT = fmt.parseDateTime(this.expires);

            expired = expiryDT.isBeforeNow();
        } catch (Exception e) {
            expired = true;
        }

        return expired;
    }

    public int daysApart() {
        int daysApart = 0;

        try {
            DateTimeFormatter fmt = DateTimeFormat.forPattern("yyyy-MM-dd HH:mm:ssZ");
            DateTime expiryDT = fmt.parseDateTime(this.expires);
            LocalDate startDate = DateTime.now().toLocalDate();
            LocalDate endDate = expiryDT.toLocalDate();

            // Counts whole calendar days between today's date and the expiry date, ignoring time
            // of day: an expiry later today gives 0, tomorrow gives 1, and a past expiry gives a
            // negative count.
            Days daysBetweenObj = Days.daysBetween(startDate, endDate);
            daysApart = daysBetweenObj.getDays();
        } catch (Exception e) {
        }

        return daysApart;
    }

    public int hoursApart() {
        int hoursApart = 0;

        try {
            DateTimeFormatter fmt = DateTimeFormat.forPattern("yyyy-MM-dd HH:mm:ssZ");
            DateTime expiryDT = fmt.parseDateTime(this.expires);

            DateTime now = DateTime.now();
            long diff = expiryDT.getMillis() - now.getMillis();
            // The absolute value makes the result the same whether expiry is ahead or behind, and
            // toHours truncates, so 90 minutes yields 1.
            hoursApart = (int) TimeUnit.MILLISECONDS.toHours(Math.abs(diff));
        } catch (Exception e) {
            e.printStackTrace();
        }

        return hoursApart;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order differs from field declaration order; the Parcel constructor below must
        // read in exactly this order or fields will swap.
        dest.writeString(this.id);
        dest.writeInt(this.movieId);
        dest.writeString(this.title);
        dest.writeString(this.directors);
        dest.writeString(this.actors);
        dest.writeString(this.year);
        dest.writeString(this.duration);
        dest.writeString(this.genre);
        dest.writeString(this.synopsis);
        dest.writeString(this.expires);
        dest.writeString(this.releaseDate);
        dest.writeString(this.trailerUrl);
        dest.writeLong(this.fileSize);
    }

    protected Movie(Parcel in) {
        this.id = in.readString();
        this.movieId = in.readInt();
        this.title = in.readString();
        this.directors = in.readString();
        this.actors = in.readString();
        this.year = in.readString();
        this.duration = in.readString();
        this.genre = in.readString();
        this.synopsis = in.readString();
        this.expires = in.readString();
        this.releaseDate = in.readString();
        this.trailerUrl = in.readString();
        this.fileSize = in.readLong();
    }

    public static final Parcelable.Creator<Movie> CREATOR = new Parcelable.Creator<Movie>() {
        @Override
        public Movie createFromParcel(Parcel source) {
            return new Movie(source);
        }

        @Override
        public Movie[] newArray(int size) {
            return new Movie[size];
        }
    };
}
