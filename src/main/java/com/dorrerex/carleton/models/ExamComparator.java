package com.dorrerex.carleton.models;

import java.util.Comparator;

public class ExamComparator implements Comparator<Exam> {

	@Override
	public int compare(Exam lhs, Exam rhs) {
		// Sorts by exam date, then by time of day. A call with either date unparseable returns 1,
		// and equal date and time give -1.
		if (lhs.parsingDate() == null)								
			return 1;
		if (rhs.parsingDate() == null)								
			return 1;
		if (lhs.parsingDate().after(rhs.parsingDate()))	
			return 1;
		if (rhs.parsingDate().after(lhs.parsingDate()))	
			return -1;
		if (lhs.parsingTime().after(rhs.parsingTime()))
			return 1;
		else 
			return -1;
	}

}
