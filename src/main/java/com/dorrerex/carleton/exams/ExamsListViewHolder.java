/*
 * Finds the seven text views of one exam row once, so ExamsListAdapter.getView can fill each exam
 * field by name; each field holds whatever findViewById returns for its id in the given row.
 */
package com.dorrerex.carleton.exams;

import android.view.View;
import android.widget.TextView;

import com.dorrerex.carleton.R;

public class ExamsListViewHolder {
    public final TextView courseName;
    public final TextView courseTitle;
    public final TextView examType;
    public final TextView examDate;
    public final TextView examTime;
    public final TextView examLocation;
    public final TextView examRow;

    public ExamsListViewHolder(View root) {
        courseName = root.findViewById(R.id.courseName);
        courseTitle = root.findViewById(R.id.courseTitle);
        examType = root.findViewById(R.id.exam_type);
        examDate = root.findViewById(R.id.exam_date);
        examTime = root.findViewById(R.id.exam_time);
        examLocation = root.findViewById(R.id.exam_location);
        examRow = root.findViewById(R.id.exam_row);
    }
}
