/*
 * Gson fills the payments array from the response key of the same name.
 */
package com.dorrerex.carleton.network.responses;

import com.dorrerex.carleton.models.studentaccount.Payment;

public class PaymentsResponse
{
    public Payment[] payments;
}
