/*
 * Carries one term's code, description and balance and parcels them. Gson maps the JSON key
 * termbalance to termBalance, while other keys match field names. The constructor reads the two
 * strings and then the double in the order writeToParcel writes them.
 */
package com.dorrerex.carleton.models.studentaccount;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class FinanceSummary implements Parcelable {
    public String termCode;
    public String termDesc;
    @SerializedName("termbalance")
    public double termBalance;

    private FinanceSummary(Parcel in) {
        termCode = in.readString();
        termDesc = in.readString();
        termBalance = in.readDouble();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(termCode);
        dest.writeString(termDesc);
        dest.writeDouble(termBalance);
    }

    public static final Parcelable.Creator<FinanceSummary> CREATOR = new Parcelable.Creator<FinanceSummary>() {
        public FinanceSummary createFromParcel(Parcel in) {
            return new FinanceSummary(in);
        }

        public FinanceSummary[] newArray(int size) {
            return new FinanceSummary[size];
        }
    };
}
