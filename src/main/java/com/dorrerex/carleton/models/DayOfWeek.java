package com.dorrerex.carleton.models;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

/**
 * The constant order is part of the parcel format, because writeToParcel stores ordinal().
 * Reordering the constants changes what old parcels decode to.
 */
public enum DayOfWeek implements Parcelable
{
	MONDAY('M', "MO", "Mon", 2), TUESDAY('T', "TU", "Tue", 3), WEDNESDAY('W', "WE", "Wed", 4),
	THURSDAY('R', "TH", "Thu", 5), FRIDAY('F', "FR", "Fri", 6), SATURDAY('S', "SA", "Sat", 7),
	/**
	 * Calendar values match java.util.Calendar, where Sunday is 1 and Saturday is 7.
	 */
	SUNDAY('U', "SU", "Sun", 1);

	private char serverValue;
	private int calendarValue;
	private String calendarCode;
	private String longAbbreviation;

	private DayOfWeek(final char serverValue, final String calendarCode, final String longAbbreviation, final int calendarValue)
	{
		this.serverValue = serverValue;
		this.calendarValue = calendarValue;
		this.calendarCode = calendarCode;
		this.longAbbreviation = longAbbreviation;
	}

	/*
	 * Given the server represention, find all possible corresponding
	 * days of the week. For instance, TR gives you 2, MWF gives you 3,
	 * etc.
	 */
	public static ArrayList<DayOfWeek> getDaysOfWeekFromServerValue(String value)
	{
		// Each day is matched by its single-letter code anywhere in the string. Thursday is 'R'
		// and Sunday is 'U', so they do not clash with Tuesday and Saturday. An empty string gives
		// an empty list.
		ArrayList<DayOfWeek> listOfDays = new ArrayList<DayOfWeek>();

		for(DayOfWeek day : DayOfWeek.values())
		{
			if(value.contains(Character.toString(day.serverValue)))
				listOfDays.add(day);
		}

		return listOfDays;
	}

	/**
	 * The integer value the Java Calendar class uses to represent this day of the week
	 * @return The calendar value
	 */
	public int getCalendarValue()
	{
		return calendarValue;
	}

	/*
	 * Two-letter code of the day of the week, e.g. "MO"
	 */
	public String getCalendarCode()
	{
		return calendarCode;
	}

	/*
	 * Three-letter abbreviation of the day of the week, e.g. "Mon"
	 */
	public String getLongAbbreviation()
	{
		return longAbbreviation;
	}

	@Override
	public int describeContents()
	{
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags)
	{
		dest.writeInt(this.ordinal());
	}

	public static final Parcelable.Creator<DayOfWeek> CREATOR = new Parcelable.Creator<DayOfWeek>() {

		@Override
		public DayOfWeek createFromParcel(Parcel source)
		{
			int index = source.readInt();

			// Index is the ordinal written by writeToParcel.
			return DayOfWeek.values()[index];
		}

		@Override
		public DayOfWeek[] newArray(int size)
		{
			return new DayOfWeek[size];
		}
	};
}
