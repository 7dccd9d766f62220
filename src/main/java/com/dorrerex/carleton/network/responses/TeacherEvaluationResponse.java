/*
 * Holds the single teacherevaluationkey value, read into key.
 */
package com.dorrerex.carleton.network.responses;

import com.google.gson.annotations.SerializedName;

public class TeacherEvaluationResponse
{
    @SerializedName("teacherevaluationkey")
    public String key;
}
