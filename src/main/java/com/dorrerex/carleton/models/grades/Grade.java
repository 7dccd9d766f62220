/*
 * Plain record of one course's grade, instructor and credit fields, Serializable so it can travel
 * as a serialized object.
 */
package com.dorrerex.carleton.models.grades;

import java.io.Serializable;

public class Grade implements Serializable {
    public String courseId;
    public String courseDescription;
    public String instructorName;
    public String creditHours;
    public String grade;
    public String instructorId;
    public String courseTitle;
    public String courseSection;
}
