package com.dorrerex.carleton.models;

import com.dorrerex.carleton.models.classes.Course;

import java.util.Comparator;

/**
 * Comparator to sort courses by time
 *
 */
public class ClassComparator implements Comparator<Course>
{

	@Override
	public int compare(Course lhs, Course rhs)
	{
		// Orders courses by ascending start time. Equal start times give -1, not 0.
		if (lhs.getStartTimeDate().after(rhs.getStartTimeDate()))	return 1;
		else 														return -1;
	}

}
