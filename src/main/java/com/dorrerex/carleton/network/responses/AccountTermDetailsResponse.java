/*
 * Gson fills the charges array from the response's charges key.
 */
package com.dorrerex.carleton.network.responses;

import com.dorrerex.carleton.models.studentaccount.Charge;

public class AccountTermDetailsResponse
{
    public Charge[] charges;
}
