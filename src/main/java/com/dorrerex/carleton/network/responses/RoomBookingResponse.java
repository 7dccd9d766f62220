/*
 * Holds the single bookingurl value, read into bookingUrl.
 */
package com.dorrerex.carleton.network.responses;

import com.google.gson.annotations.SerializedName;

public class RoomBookingResponse
{
    @SerializedName("bookingurl")
    public String bookingUrl;
}
