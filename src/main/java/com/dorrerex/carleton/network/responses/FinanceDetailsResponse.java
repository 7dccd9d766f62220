/*
 * Holds the financialSummary array and a single futureCredits object, read from keys named like
 * the fields.
 */
package com.dorrerex.carleton.network.responses;

import com.dorrerex.carleton.models.studentaccount.FinanceSummary;
import com.dorrerex.carleton.models.studentaccount.FutureCredits;

public class FinanceDetailsResponse
{
    public FinanceSummary[] financialSummary;
    public FutureCredits futureCredits;
}
