/*
 * Holds one exam as raw strings mapped from JSON keys, and parses its date and time only when
 * asked. Each parse returns null instead of throwing, so callers such as comparators must check
 * for null.
 */
package com.dorrerex.carleton.models;

import com.google.gson.annotations.SerializedName;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Model of data associated with an exam
 * 
 *
 */
public class Exam {

	public String course;
	public String title;
	@SerializedName("examdate")
	public String date;
	@SerializedName("exambldg")
	public String building;
	@SerializedName("examloc")
	public String location;
	@SerializedName("examroom")
	public String room;
	@SerializedName("rownumber")
	public String rowNumber;
	@SerializedName("examtime")
	public String time;
	@SerializedName("examtype")
	public String type;

	public Date parsingDate() {
		// The literal text "null" is treated the same as a missing date.
		if (date == null || date.equals("null")) {
			return null;
		}

		try {
			// A fresh formatter is built on each call, so repeated calls redo the parse.
			return new SimpleDateFormat("MMM d, yyyy", Locale.CANADA).parse(date);
		} catch (ParseException e) {
			e.printStackTrace();
			return null;
		}
	}
	
	public Date parsingTime() {
		// A missing time is treated like an unparseable one.
		if (time == null) {
			return null;
		}
		try {
			// Only a time of day is parsed, so the returned Date falls on the epoch's first day
			// and is useful only for comparing times.
			return new SimpleDateFormat("h:mm a", Locale.CANADA).parse(time);
		} catch (ParseException e)
		{
			e.printStackTrace();
			return null;
		}
	}

}
