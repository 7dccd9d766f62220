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
		// Orders courses by ascending start time. Equal start times give 0.
		return lhs.getStartTimeDate().compareTo(rhs.getStartTimeDate());
	}

}
