/*
 * Pairs an integer code with a message string, both public and left at 0 and null by the empty
 * constructor. They are parcelled code first, then message, and the Parcel constructor must read
 * them back in that same order.
 */
package com.wb.goog.warnerbrosVOD.api.models;

import android.os.Parcel;
import android.os.Parcelable;

public class Simple implements Parcelable {

    public int code;
    public String message;

    public Simple() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.code);
        dest.writeString(this.message);
    }

    protected Simple(Parcel in) {
        this.code = in.readInt();
        this.message = in.readString();
    }

    public static final Parcelable.Creator<Simple> CREATOR = new Parcelable.Creator<Simple>() {
        @Override
        public Simple createFromParcel(Parcel source) {
            return new Simple(source);
        }

        @Override
        public Simple[] newArray(int size) {
            return new Simple[size];
        }
    };
}
