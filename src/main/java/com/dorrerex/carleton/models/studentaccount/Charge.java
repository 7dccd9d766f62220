/*
 * Pairs a charge description with its amount, both set by the constructor.
 */
package com.dorrerex.carleton.models.studentaccount;

public class Charge {
    public String description;
    public double charge;

    public Charge(String description, double charge) {
        this.description = description;
        this.charge = charge;
    }
}
