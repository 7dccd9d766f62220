/*
 * Turns a list of Exam objects into row views for the exam screen. Each row reuses a recycled view
 * when one is given and fills it through a fresh ExamsListViewHolder. An optional field is hidden
 * when it is null. A row with a building gets a location line that opens GoogleMapActivity for
 * that exam. The list is kept by reference, so the order the caller sorted it in is the order
 * shown.
 */
package com.dorrerex.carleton.exams;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.dorrerex.carleton.R;
import com.dorrerex.carleton.activity.GoogleMapActivity;
import com.dorrerex.carleton.models.Exam;

import java.lang.ref.WeakReference;
import java.util.List;

/**
 * Wrapper around Exam List returned by request
 *
 */
public class ExamsListAdapter extends BaseAdapter {
	private List<Exam> exams;
	/**
	 * Held weakly so the adapter does not keep the activity alive; it is read back when a row is
	 * inflated and when a location is clicked.
	 */
	private WeakReference<Context> weakContext;

	public ExamsListAdapter(Context context, List<Exam> exams) {
		super();
		this.exams = exams;
		weakContext = new WeakReference<>(context);
	}

	@Override
	public int getCount() {
		return exams.size();
	}

	@Override
	public Exam getItem(int position) {
		return exams.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Every row reports the same id, so ids cannot tell rows apart.
		return -1;
	}

	@Override
	public View getView(int position, View view, ViewGroup parent) {
		final View exam_layout;
		// A recycled view is reused, but a new holder is still built on each call by looking its
		// children up again.
		if (view == null) {
			exam_layout = View.inflate(weakContext.get(), R.layout.exams_list_item, null);
		}else{
			exam_layout = view;
		}
		
		Exam exam = getItem(position);
		
		ExamsListViewHolder holder = new ExamsListViewHolder(exam_layout);

		holder.courseName.setText(exam.course);
		
		holder.courseTitle.setText(exam.title);
		
		holder.examType.setText("Type: " + exam.type);

		// Each optional line is set both ways because a recycled row may have been hidden for an
		// earlier exam.
		if (exam.date == null) {
			holder.examDate.setVisibility(View.GONE);
		} else {
			holder.examDate.setVisibility(View.VISIBLE);
			holder.examDate.setText("Date: " + exam.date);
		}

		if (exam.time == null) {
			holder.examTime.setVisibility(View.GONE);
		} else {
			holder.examTime.setVisibility(View.VISIBLE);
			holder.examTime.setText("Time: " + exam.time);
		}

		if (exam.building == null) {
			holder.examLocation.setVisibility(View.GONE);
		} else {
			holder.examLocation.setVisibility(View.VISIBLE);
			// For example building "Hall" and room "101" gives "Location: Hall 101"; the exam is
			// stored as the tag so one shared listener knows which row was clicked.
			holder.examLocation.setText("Location: " + exam.building+" "+exam.room);
			holder.examLocation.setTag(exam);
			holder.examLocation.setOnClickListener(examLocationListener);
		}

		if (exam.rowNumber == null) {
			holder.examRow.setVisibility(View.GONE);
		} else {
			holder.examRow.setVisibility(View.VISIBLE);
			holder.examRow.setText("Row(s): " + exam.rowNumber);
		}

		return exam_layout;
	}
	
	private View.OnClickListener examLocationListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			Exam exam = (Exam) v.getTag();
			Intent mapIntent = new Intent(weakContext.get(), GoogleMapActivity.class);
			// The location id is the text before the first space of exam.location, so "AB 101"
			// passes "AB".
			mapIntent.putExtra(GoogleMapActivity.LOCATION_ID_EXTRA, exam.location.split(" ")[0]);
			mapIntent.putExtra(GoogleMapActivity.LOCATION_NAME_EXTRA, exam.building);
			weakContext.get().startActivity(mapIntent);
		}
	};
}
