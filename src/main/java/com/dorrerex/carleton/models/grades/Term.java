/*
 * Id and name of a term, with no logic.
 */
package com.dorrerex.carleton.models.grades;

public class Term {
    public String id;
    public String name;
}
