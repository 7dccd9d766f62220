/*
 * Turns a list of Grade objects into list rows. Each row shows the course title and section, the
 * description, and the mark prefixed with "Mark: ". Rows are inflated through a weakly held
 * context and reused when the list passes a convertView.
 */
package com.dorrerex.carleton.grades;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dorrerex.carleton.R;
import com.dorrerex.carleton.models.grades.Grade;

import java.lang.ref.WeakReference;
import java.util.List;

public class GradesListAdapter extends BaseAdapter {

    /**
     * Held weakly so the adapter does not keep the context alive; getView inflates through it.
     */
    private WeakReference<Context> weakContext;
    /**
     * Kept as given; getCount and getItem read this list directly.
     */
    private List<Grade> grades;

    public GradesListAdapter(Context context, List<Grade> grades) {
        this.grades = grades;
        this.weakContext = new WeakReference<>(context);
    }

    @Override
    public int getCount() {
        return grades.size();
    }

    @Override
    public Grade getItem(int position) {
        return grades.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Every row reports the same id, -1.
        return -1;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View rowView = convertView == null ? View.inflate(weakContext.get(), R.layout.listitem_grades, null) : convertView;
        Grade grade = getItem(position);
        // A new holder runs the three view lookups on every call, including for reused rows.
        ViewHolder viewHolder = new ViewHolder(rowView);
        // String concatenation prints a null courseTitle or courseSection as the text null.
        viewHolder.tvTitle.setText(grade.courseTitle + " " + grade.courseSection);
        viewHolder.tvDescription.setText(grade.courseDescription);
        viewHolder.tvMark.setText("Mark: " + grade.grade);
        return rowView;
    }

    private class ViewHolder {
        private final TextView tvTitle;
        private final TextView tvDescription;
        private final TextView tvMark;

        private ViewHolder(View view) {
            tvTitle = view.findViewById(R.id.courseTitle);
            tvDescription = view.findViewById(R.id.courseDesp);
            tvMark = view.findViewById(R.id.courseMark);
        }
    }
}
