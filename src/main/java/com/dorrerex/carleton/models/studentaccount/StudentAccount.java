/*
 * Bundles a student's finance response, future credits, per-term summaries and payments into one
 * Parcelable. The public constructor takes three network responses and stores the objects and
 * arrays found in them by reference. The parcel constructor rebuilds the same four fields in the
 * order writeToParcel writes them.
 */
package com.dorrerex.carleton.models.studentaccount;

import android.os.Parcel;
import android.os.Parcelable;

import com.dorrerex.carleton.network.responses.FinanceDetailsResponse;
import com.dorrerex.carleton.network.responses.PaymentsResponse;
import com.dorrerex.carleton.network.responses.StudentFinanceResponse;

public class StudentAccount implements Parcelable {
    public final StudentFinanceResponse financeResponse;
    public final FutureCredits futureCredits;
    public final FinanceSummary[] financeSummaries;
    public final Payment[] payments;

    /**
     * financeDetails and paymentsResponse are dereferenced here, so neither may be null.
     */
    public StudentAccount(StudentFinanceResponse financeResponse, FinanceDetailsResponse financeDetails,
                             PaymentsResponse paymentsResponse) {
        this.financeResponse = financeResponse;
        this.futureCredits = financeDetails.futureCredits;
        this.financeSummaries = financeDetails.financialSummary;
        this.payments = paymentsResponse.payments;
    }

    private StudentAccount(Parcel in) {
        // Each read must mirror the matching write in writeToParcel. The class loaders let the
        // nested Parcelable types be found.
        financeResponse = in.readParcelable(StudentFinanceResponse.class.getClassLoader());
        futureCredits = in.readParcelable(FutureCredits.class.getClassLoader());
        // createTypedArray uses each type's CREATOR to build FinanceSummary[] and Payment[]
        // directly, so no cast is needed.
        financeSummaries = in.createTypedArray(FinanceSummary.CREATOR);
        payments = in.createTypedArray(Payment.CREATOR);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(financeResponse, flags);
        dest.writeParcelable(futureCredits, flags);
        dest.writeTypedArray(financeSummaries, flags);
        dest.writeTypedArray(payments, flags);
    }

    public static final Parcelable.Creator<StudentAccount> CREATOR = new Parcelable.Creator<StudentAccount>() {
        public StudentAccount createFromParcel(Parcel in) {
            return new StudentAccount(in);
        }

        public StudentAccount[] newArray(int size) {
            return new StudentAccount[size];
        }
    };
}
