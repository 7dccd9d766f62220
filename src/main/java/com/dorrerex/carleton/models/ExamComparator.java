package com.dorrerex.carleton.models;

import java.util.Comparator;

public class ExamComparator implements Comparator<Exam> {

	@Override
	public int compare(Exam lhs, Exam rhs) {
		// Sorts by exam date, then by time of day. An unparseable date or time sorts after a
		// parsed one, and equal date and time give 0.
		if (lhs.parsingDate() == null)								
			return rhs.parsingDate() == null ? 0 : 1;
		if (rhs.parsingDate() == null)								
			return -1;
		if (lhs.parsingDate().after(rhs.parsingDate()))	
			return 1;
		if (rhs.parsingDate().after(lhs.parsingDate()))	
			return -1;
		if (lhs.parsingTime() == null)
			return rhs.parsingTime() == null ? 0 : 1;
		if (rhs.parsingTime() == null)
			return -1;
		return lhs.parsingTime().compareTo(rhs.parsingTime());
	}

}
