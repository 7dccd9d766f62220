/*
 * Holds one scheduled class for a day, with its times both as strings and as Date values.
 */
package com.dorrerex.carleton.models.weeklyclasses;

import java.util.Date;

public class DayClass {
    public String section;
    public String title;
    public String description;
    public String location;
    public String startTime;
    public String endTime;
    public Date startTimeDate, endTimeDate;
    public String courseId;
}
