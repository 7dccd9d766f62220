/*
 * Gson fills the terms array with TermDetails from the same-named key.
 */
package com.dorrerex.carleton.network.responses;

import com.dorrerex.carleton.models.classes.TermDetails;

public class TermDetailsResponse
{
    public TermDetails[] terms;
}
