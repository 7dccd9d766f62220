/*
 * Records one payment's description, date text and amount, and parcels them in that order.
 * getPaymentArray turns a Parcelable[] into a Payment[] by casting each element.
 */
package com.dorrerex.carleton.models.studentaccount;

import android.os.Parcel;
import android.os.Parcelable;

public class Payment implements Parcelable {
    public String description;
    public String payDate;
    public double pay;

    private Payment(Parcel in) {
        description = in.readString();
        payDate = in.readString();
        pay = in.readDouble();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(description);
        dest.writeString(payDate);
        dest.writeDouble(pay);
    }

    /**
     * Each non-null element must be a Payment, or the cast throws ClassCastException. Null
     * elements stay null, and an empty input gives an empty array.
     */
    public static Payment[] getPaymentArray(Parcelable[] data) {
        Payment[] payments = new Payment[data.length];
        for (int i = 0; i < data.length; i++) {
            payments[i] = (Payment) data[i];
        }
        return payments;
    }

    public static final Parcelable.Creator<Payment> CREATOR = new Parcelable.Creator<Payment>() {
        public Payment createFromParcel(Parcel in) {
            return new Payment(in);
        }

        public Payment[] newArray(int size) {
            return new Payment[size];
        }
    };
}
