/*
 * Groups one term's id, name, neighbouring term ids and courses, and parcels them for Android.
 * Gson fills termId from the JSON key term through @SerializedName, while the other fields use
 * their own names. The constructor reads termId, termName, previousTermId, nextTermId and then the
 * course list, the same order writeToParcel uses, though not the declaration order.
 */
package com.dorrerex.carleton.models.classes;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class TermDetails implements Parcelable {

    @SerializedName("term")
    public String termId;
    public String nextTermId;
    public String previousTermId;
    public String termName;
    public ArrayList<Course> courses;

    private TermDetails(Parcel in) {
        termId = in.readString();
        termName = in.readString();
        previousTermId = in.readString();
        nextTermId = in.readString();
        courses = new ArrayList<>();
        // The Course class loader lets readList rebuild each element through Course's CREATOR.
        in.readList(courses, Course.class.getClassLoader());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(termId);
        dest.writeString(termName);
        dest.writeString(previousTermId);
        dest.writeString(nextTermId);
        dest.writeList(courses);
    }

    public static final Parcelable.Creator<TermDetails> CREATOR = new Parcelable.Creator<TermDetails>() {
        public TermDetails createFromParcel(Parcel in) {
            return new TermDetails(in);
        }

        public TermDetails[] newArray(int size) {
            return new TermDetails[size];
        }
    };
}
