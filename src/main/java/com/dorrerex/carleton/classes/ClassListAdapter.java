/*
 * Adapts a list of courses to list rows. Each row shows the course's toString as HTML, its
 * description, its time, and its location. The location is hidden when it is "None listed". The
 * context is held only weakly and is used only to inflate new rows.
 */
package com.dorrerex.carleton.classes;

import android.content.Context;
import android.text.Html;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.dorrerex.carleton.R;
import com.dorrerex.carleton.classes.viewholders.ClassListViewHolder;
import com.dorrerex.carleton.models.classes.Course;

import java.lang.ref.WeakReference;
import java.util.List;

public class ClassListAdapter extends BaseAdapter {
	private List<Course> courses;
	private WeakReference<Context> weakContext;
	
	public ClassListAdapter(Context context, List<Course> courses) {
		this.courses = courses;
		this.weakContext = new WeakReference<>(context);
	}
	
	@Override
	public int getCount() {
		return courses.size();
	}

	@Override
	public Course getItem(int position) {
		return courses.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Every row reports the same id, -1, so callers must use the position, as ClassesActivity
		// does with getItem.
		return -1;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if(convertView == null) {
			// A new row is inflated only when no recycled view is passed in; otherwise the
			// recycled view is refilled.
			convertView = View.inflate(weakContext.get(), R.layout.listitem_class, null);
		}
		// The holder is built again on every call rather than kept on the view.
		ClassListViewHolder holder = new ClassListViewHolder(convertView);
		Course course = getItem(position);
		holder.classTitle.setText(Html.fromHtml(course.toString()));
		holder.className.setText(course.courseDescription);
		holder.classTime.setText(course.getTime());

		//handle location
		String location = course.location;
		if (location.equals("None listed")) {
			holder.classLocation.setVisibility(View.GONE);
		} else {
			// The location is set back to visible because a recycled row may have been hidden for
			// an earlier course.
			holder.classLocation.setVisibility(View.VISIBLE);
			holder.classLocation.setText(location);
		}

		return convertView;
	}
}
