/*
 * Holds four expected credit amounts and parcels them as four doubles in a fixed order. getTotal
 * is the only derived value.
 */
package com.dorrerex.carleton.models.studentaccount;

import android.os.Parcel;
import android.os.Parcelable;

public class FutureCredits implements Parcelable {
    public double deposits;
    public double awards;
    public double payroll;
    public double osap;

    /**
     * All four values are doubles, so reading them in a different order from writeToParcel would
     * swap amounts without any error.
     */
    private FutureCredits(Parcel in) {
        deposits = in.readDouble();
        awards = in.readDouble();
        payroll = in.readDouble();
        osap = in.readDouble();
    }

    /**
     * Sums all four amounts, so 100 + 250 + 0 + 50 gives 400.
     */
    public double getTotal() {
        return deposits + awards + payroll + osap;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeDouble(deposits);
        dest.writeDouble(awards);
        dest.writeDouble(payroll);
        dest.writeDouble(osap);
    }

    public static final Parcelable.Creator<FutureCredits> CREATOR = new Parcelable.Creator<FutureCredits>() {
        public FutureCredits createFromParcel(Parcel in) {
            return new FutureCredits(in);
        }

        public FutureCredits[] newArray(int size) {
            return new FutureCredits[size];
        }
    };
}
