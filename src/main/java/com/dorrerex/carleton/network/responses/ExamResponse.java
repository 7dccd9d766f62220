package com.dorrerex.carleton.network.responses;

import com.dorrerex.carleton.models.Exam;

import java.util.ArrayList;

/**
 * Holds the exam entries of a response.
 *
 */

public class ExamResponse
{
    /**
     * Read from "entries"; null rather than empty when the key is missing.
     */
    public ArrayList<Exam> entries;
}
