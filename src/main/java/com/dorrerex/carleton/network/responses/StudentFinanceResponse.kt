/*
 * Holds the amounts and policy texts of a student finance reply, and lets Android parcel them so
 * they can travel in an Intent or Bundle. Each nullable Double is written as a presence flag of 1
 * or 0, and the value follows only when it is present. The Parcel constructor reads the fields
 * back in exactly the order writeToParcel writes them, so the two must always change together.
 */
package com.dorrerex.carleton.network.responses

import android.os.Parcel
import android.os.Parcelable

class StudentFinanceResponse(
    val total: Double?,
    val minimum: Double?,
    val late: String?,
    val interest: String?,
    val deadlines: String?) : Parcelable {

    /**
     * A flag of 0 gives null without reading a double. For example, total null and minimum 12.5
     * are written as 0, 1, 12.5 and read back as null and 12.5.
     */
    constructor(parcel: Parcel) : this(
        total = when (parcel.readInt() != 0) {
            true -> parcel.readDouble()
            else -> null
        },
        minimum = when (parcel.readInt() != 0) {
            true -> parcel.readDouble()
            else -> null
        },
        late = parcel.readString(),
        interest = parcel.readString(),
        deadlines = parcel.readString()) {
    }

    override fun describeContents() = 0
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        when (total != null) {
            true -> {
                parcel.writeInt(1)
                parcel.writeDouble(total)
            }
            else -> {
                parcel.writeInt(0)
            }
        }

        when (minimum != null) {
            true -> {
                parcel.writeInt(1)
                parcel.writeDouble(minimum)
            }
            else -> {
                parcel.writeInt(0)
            }
        }

        parcel.writeString(late)
        parcel.writeString(interest)
        parcel.writeString(deadlines)
    }

    companion object CREATOR : Parcelable.Creator<StudentFinanceResponse> {
        override fun createFromParcel(parcel: Parcel) = StudentFinanceResponse(parcel)
        override fun newArray(size: Int): Array<StudentFinanceResponse?> = arrayOfNulls(size)
    }
}
