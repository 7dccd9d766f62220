/*
 * Holds the dates list, each entry a DayClasses read by Gson.
 */
package com.dorrerex.carleton.network.responses;

import com.dorrerex.carleton.models.weeklyclasses.DayClasses;

import java.util.ArrayList;

public class WeeklyClassesResponse
{
    public ArrayList<DayClasses> dates;
}
