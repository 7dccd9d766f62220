package com.dorrerex.carleton.models;

import com.google.gson.annotations.SerializedName;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

@SuppressWarnings("serial")
public class Event implements Comparable<Event>, Serializable
{
	// Numbers (ints and longs) are saved in seconds since the epoch,
	// NOT in milliseconds, so you must consistently convert back and forth
	// whenever interfacing with a DatePicker, etc.

    private static final String AMERICA_NEW_YORK_TIMEZONE = "America/New_York";
    private static final String ALL_DAY_STRING = "All Day";

	@SerializedName("date_start")
	public long dateStartSecond;

	@SerializedName("date_end")
	public long dateEndSecond;

	@SerializedName("id")
	private int idInt;

	public String label;
	public String location;

	@SerializedName("all_day")
	public boolean isAllDayEvent;

	@SerializedName("is_academic_date")
	public boolean isAcademicEvent;

    /**
     * @return The month this event takes place in as an integer indexed from 0
     */
	public int getMonthInt()
    {
        Calendar calendar = Calendar.getInstance();
        // Converts stored seconds to milliseconds. Setting the zone afterwards keeps the instant
        // and reads the fields in New York time, whatever the device zone is.
        calendar.setTimeInMillis(dateStartSecond * 1000L);
        calendar.setTimeZone(TimeZone.getTimeZone(AMERICA_NEW_YORK_TIMEZONE));
        return calendar.get(Calendar.MONTH);
    }

    /**
     * @return The year this event takes place in as an integer
     */
    public int getYearInt()
    {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(dateStartSecond * 1000L);
        calendar.setTimeZone(TimeZone.getTimeZone(AMERICA_NEW_YORK_TIMEZONE));
        return calendar.get(Calendar.YEAR);
    }

    /**
     * @return The abbreviated month this event takes place in, in uppercase
     */
    public String getMonthString()
    {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(dateStartSecond * 1000L);
        calendar.setTimeZone(TimeZone.getTimeZone(AMERICA_NEW_YORK_TIMEZONE));
        return new SimpleDateFormat("MMM", Locale.US).format(calendar.getTime()).toUpperCase(Locale.US);
    }

    /**
     * @return The day of the month this event takes place in
     */
    public String getDayString()
    {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(dateStartSecond * 1000L);
        calendar.setTimeZone(TimeZone.getTimeZone(AMERICA_NEW_YORK_TIMEZONE));
        return String.valueOf(calendar.get(Calendar.DAY_OF_MONTH));
    }

    /**
     * @return The time range the event takes place in if it doesn't last all day
     */
    public String getDurationTimeString()
    {
        Date startDate   = new Date(dateStartSecond * 1000L);
        Date endDate = new Date(dateEndSecond * 1000L);
        SimpleDateFormat simpleDateFormat;
        SimpleDateFormat simpleDateFormat2;

        // All-day events skip the time range.
        if(isAllDayEvent)
            return ALL_DAY_STRING;
        else
        {
            // if less than 1 day, we display the exact time, using hours and minutes.

            if(dateEndSecond - dateStartSecond > 86400)
            {
                simpleDateFormat = new SimpleDateFormat("MMM dd", Locale.US);
                simpleDateFormat.setTimeZone(TimeZone.getTimeZone(AMERICA_NEW_YORK_TIMEZONE));
                simpleDateFormat2 = new SimpleDateFormat("MMM dd", Locale.US);
                simpleDateFormat2.setTimeZone(TimeZone.getTimeZone(AMERICA_NEW_YORK_TIMEZONE));

            }
            else
            {
                simpleDateFormat = new SimpleDateFormat("hh:mm aa", Locale.US);
                simpleDateFormat.setTimeZone(TimeZone.getTimeZone(AMERICA_NEW_YORK_TIMEZONE));
                simpleDateFormat2 = new SimpleDateFormat("hh:mm aa", Locale.US);
                simpleDateFormat2.setTimeZone(TimeZone.getTimeZone(AMERICA_NEW_YORK_TIMEZONE));
            }
            return simpleDateFormat.format(startDate) + " - " + simpleDateFormat2.format(endDate);
        }

    }
	
	/**
	 * Custom serial format. The field order here must match readObject exactly.
	 */
	private void writeObject(final ObjectOutputStream out)
	{
		try
		{
			out.writeLong(dateStartSecond);
			out.writeLong(dateEndSecond);
			out.writeInt(idInt);
			writeString(label, out);
			writeString(location, out);
			out.writeBoolean(isAllDayEvent);
			out.writeBoolean(isAcademicEvent);
		} 
		catch (final IOException e)
		{
			// Write errors are only logged, so the stream may hold a partial record.
			e.printStackTrace();
		}
	}
	
	private void readObject(final ObjectInputStream in)
	{
		try
		{
			dateStartSecond = in.readLong();
			dateEndSecond = in.readLong();
			idInt = in.readInt();
			label = readString(in);
			location = readString(in);
			isAllDayEvent = in.readBoolean();
			isAcademicEvent = in.readBoolean();
		}
		catch (final IOException e)
		{
			// Read errors are only logged, leaving later fields at their defaults.
			e.printStackTrace();
		}
	}
	
	/**
	 * Reads the format from writeString: an int length, then that many UTF-16 chars.
	 */
	private String readString(final ObjectInputStream in) throws IOException
	{
	    final int length = in.readInt();
	    final char[] characters = new char[length];
	    for (int i = 0; i < characters.length; i++) 
	    {
	        characters[i] = in.readChar();
	    }
	    return new String(characters);
	}
	
	private void writeString(final String toWrite, final ObjectOutputStream out) throws IOException
	{
	    out.writeInt(toWrite.length());
	    out.writeChars(toWrite);
	}

	@Override
	public int compareTo(Event another)
	{
		// Orders events by ascending start second.
		return (int)(dateStartSecond-another.dateStartSecond);
	}
}
