/*
 * Holds one term's grades with the ids of the next and previous terms, read by field name.
 */
package com.dorrerex.carleton.network.responses;

import com.dorrerex.carleton.models.grades.Grade;
import com.dorrerex.carleton.models.grades.Term;

import java.util.ArrayList;

public class GradesResponse
{
    public Term term;
    public String nextTermId;
    public String previousTermId;
    public ArrayList<Grade> grades;
}
