/*
 * Groups the classes held on one date, with the date kept as a string.
 */
package com.dorrerex.carleton.models.weeklyclasses;

import java.util.ArrayList;

public class DayClasses {
    public String date;
    public ArrayList<DayClass> courses;
}
