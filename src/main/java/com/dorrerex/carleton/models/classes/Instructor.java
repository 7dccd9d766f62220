/*
 * Holds one instructor's name, id and primary flag, and writes them to an Android Parcel and back
 * through CREATOR. The private constructor reads the three values in the order writeToParcel
 * writes them, with primary stored as 1 or 0.
 */
package com.dorrerex.carleton.models.classes;

import android.os.Parcel;
import android.os.Parcelable;

public class Instructor implements Parcelable{

    public String instructorName;
    public String instructorId;
    public boolean primary;

    private Instructor(Parcel in) {
        instructorName = in.readString();
        instructorId = in.readString();
        primary = in.readInt() == 1;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(instructorName);
        dest.writeString(instructorId);
        dest.writeInt(primary ? 1 : 0);
    }

    public static final Parcelable.Creator<Instructor> CREATOR = new Parcelable.Creator<Instructor>() {
        public Instructor createFromParcel(Parcel in) {
            return new Instructor(in);
        }

        public Instructor[] newArray(int size) {
            return new Instructor[size];
        }
    };
}
