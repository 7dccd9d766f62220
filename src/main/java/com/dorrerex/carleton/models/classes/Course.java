/*
 * Holds one course section's descriptive and schedule data as strings and carries it across
 * Android parcels. getTime and formatDays build display text. getClassStartAndEndTime,
 * getStartTimeDate and getEndTimeDate parse the stored time strings into dates. isTodayClass
 * checks a date against the course's date range and meeting days. The parcel constructor and
 * writeToParcel must read and write the same fields in the same order.
 */
package com.dorrerex.carleton.models.classes;

import android.os.Parcel;
import android.os.Parcelable;

import com.dorrerex.carleton.models.DayOfWeek;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class Course implements Parcelable {

    public String id;
    public String courseId;
    public String courseSection;
    public String courseTitle;
    public String courseDescription;
    public String location;
    public String locationId;
    public String credit;
    public String creditHours;
    public boolean isBiWeekly;

    /**
     * startDate and endDate are parsed as year-month-day with '-' separators. startTime and
     * endTime are parsed as 12-hour times with an AM/PM marker, or may hold text containing TBD.
     */
    public String startDate;
    public String endDate;
    public String startTime;
    public String endTime;

    public ArrayList<Instructor> instructors;
    /**
     * The list order sets the day order in getTime. getClassStartAndEndTime and isTodayClass
     * iterate this list without a null check, so it must be non-null for them.
     */
    public ArrayList<DayOfWeek> daysOfWeek;

    /**
     * Reads values in exactly the order writeToParcel writes them. Adding or reordering a field
     * means changing both, or values land in the wrong fields.
     */
    private Course(Parcel in) {
        id = in.readString();
        courseId = in.readString();
        courseSection = in.readString();
        courseTitle = in.readString();
        courseDescription = in.readString();
        location = in.readString();
        locationId = in.readString();
        credit = in.readString();
        creditHours = in.readString();
        // The flag travels as an int, and any value other than 1 reads back as false.
        isBiWeekly = in.readInt() == 1;
        startDate = in.readString();
        endDate = in.readString();
        startTime = in.readString();
        endTime = in.readString();
        // readList appends into the list it is given, so an empty list is created first.
        daysOfWeek = new ArrayList<>();
        in.readList(daysOfWeek, DayOfWeek.class.getClassLoader());
        instructors = new ArrayList<>();
        in.readList(instructors, Instructor.class.getClassLoader());
    }

    /**
     * For days A and B with 08:35 AM and 09:55 AM, gives "A B  08:35 AM - 09:55 AM", using each
     * day's long abbreviation and two spaces before the times, then " (bi-weekly)" if set.
     */
    public String getTime() {
        // A TBD start is returned alone, with no days, end time or bi-weekly note.
        if (startTime.contains("TBD")) {
            return startTime;
        }

        // Without days, the bi-weekly note is dropped as well.
        if (daysOfWeek == null || daysOfWeek.size() == 0) {
            return startTime + " - " + endTime;
        }

        String daysList = formatDays(daysOfWeek);
        String time = daysList + "  " + startTime + " - " + endTime;
        return isBiWeekly ? time + " (bi-weekly)" : time;
    }

    /**
     * Joins with single spaces and no trailing space. An empty list gives an empty string.
     */
    private String formatDays(List<DayOfWeek> dayList){
        StringBuilder formatted = new StringBuilder();
        for (int i = 0; i < dayList.size(); i++) {
            formatted.append(dayList.get(i).getLongAbbreviation());
            if (i < dayList.size() - 1) formatted.append(" ");
        }
        return formatted.toString();
    }

    /**
     * Returns epoch milliseconds for the first meeting on or after startDate, in the default time
     * zone, or null when parsing fails. Both times use startDate, so with 2020-01-10 and 06:00 PM,
     * the start parses "2020-01-10 06:00 PM".
     */
    public long[] getClassStartAndEndTime() {
        // hh with the a marker reads a 12-hour clock, so 12:00 PM is noon.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd hh:mm a", Locale.US);
        try {
            Date startTime = sdf.parse(startDate + " " + this.startTime);
            Date endTime = sdf.parse(startDate + " " + this.endTime);

            Calendar start = Calendar.getInstance();
            Calendar end = Calendar.getInstance();

            start.setTime(startTime);
            end.setTime(endTime);
            boolean foundClass = false;
            // Moves both times forward together, a day at a time, until a meeting day is reached.
            // For example, a Friday start with only Monday classes moves three days. With no
            // meeting days the start date itself is kept.
            while (!foundClass && !daysOfWeek.isEmpty()) {
                for (DayOfWeek day : daysOfWeek) {
                    // getCalendarValue is compared with Calendar.DAY_OF_WEEK, so it must use the
                    // same 1 (Sunday) to 7 (Saturday) numbering, or no day ever matches.
                    if (start.get(Calendar.DAY_OF_WEEK) == day.getCalendarValue()) {
                        foundClass = true;
                    }
                }
                if (!foundClass) {
                    // add on DAY_OF_YEAR rolls over month and year ends.
                    start.add(Calendar.DAY_OF_YEAR, 1);
                    end.add(Calendar.DAY_OF_YEAR, 1);
                }
            }
            return new long[] {start.getTimeInMillis(), end.getTimeInMillis()};
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Only the time is parsed, so the date part is 1970-01-01. Returns null for text such as TBD.
     */
    public Date getStartTimeDate() {
        return convertToDate(startTime);
    }

    public Date getEndTimeDate() {
        return convertToDate(endTime);
    }

    /**
     * Returns null instead of throwing on text that does not match, so callers must check.
     */
    private Date convertToDate(String time) {
        try {
            final SimpleDateFormat fmt = new SimpleDateFormat("hh:mm a",Locale.US);
            return fmt.parse(time);
        } catch (ParseException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * day is a Calendar.DAY_OF_WEEK value given separately and not taken from currentDate.
     * Calendar months start at 0, hence the minus one.
     */
    public boolean isTodayClass(int day, Calendar currentDate) {
        String[] start = startDate.split("-");
        int startYear = Integer.parseInt(start[0]);
        int startMonth = Integer.parseInt(start[1]) - 1;
        int startDay = Integer.parseInt(start[2]);
        Calendar startCal = Calendar.getInstance();
        // set(year, month, day) keeps the hour, minute and second from getInstance, so both bounds
        // carry the time of this call.
        startCal.set(startYear, startMonth, startDay);

        String[] end = endDate.split("-");
        int endYear = Integer.parseInt(end[0]);
        int endMonth = Integer.parseInt(end[1]) - 1;
        int endDay = Integer.parseInt(end[2]);
        Calendar endCal = Calendar.getInstance();
        endCal.set(endYear, endMonth, endDay);

        // Dates equal to a bound pass, as do times between the bound instants.
        if (currentDate.before(startCal) || currentDate.after(endCal)) {
            return false;
        }

        for (DayOfWeek courseDay : daysOfWeek) {
            if (courseDay.getCalendarValue() == day) {
                return true;
            }
        }
        return false;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public String toString() {
        return courseTitle + " " + courseSection;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(courseId);
        dest.writeString(courseSection);
        dest.writeString(courseTitle);
        dest.writeString(courseDescription);
        dest.writeString(location);
        dest.writeString(locationId);
        dest.writeString(credit);
        dest.writeString(creditHours);
        dest.writeInt(isBiWeekly ? 1 : 0);
        dest.writeString(startDate);
        dest.writeString(endDate);
        dest.writeString(startTime);
        dest.writeString(endTime);
        dest.writeList(daysOfWeek);
        dest.writeList(instructors);
    }

    /**
     * Android locates this creator by the name CREATOR to rebuild Course objects from a parcel.
     */
    public static final Parcelable.Creator<Course> CREATOR = new Parcelable.Creator<Course>() {
        public Course createFromParcel(Parcel in) {
            return new Course(in);
        }

        public Course[] newArray(int size) {
            return new Course[size];
        }
    };
}
