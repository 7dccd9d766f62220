/*
 * Feeds a list with one row per event in the given list, inflating listitem_event rows and filling
 * each with the event's month, day, label and time, plus an academic or non-academic icon.
 */
package com.dorrerex.carleton.events;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.dorrerex.carleton.R;
import com.dorrerex.carleton.models.Event;

import java.lang.ref.WeakReference;
import java.util.List;

/**
 * An adapter for the list of events filtered by month and year. The provided
 * events are not actually filtered in this adapter.
 */
public class EventsAdapter extends BaseAdapter {

	private final List<Event> events;
	/**
	 * Held weakly so the adapter does not keep the context alive; once it is cleared, getView
	 * passes null to View.inflate.
	 */
	private final WeakReference<Context> weakContext;

	public EventsAdapter(Context context, List<Event> events) {
		this.events = events;
        weakContext = new WeakReference<>(context);
	}

	@Override
	public int getCount() {
		return events.size();
	}

	@Override
	public Event getItem(int position) {
		return events.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the id, so ids change whenever the list is reordered.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		View rootView = convertView;
		if (rootView == null) {
			rootView = View.inflate(weakContext.get(),
					R.layout.listitem_event, null);
		}
		// A new holder is built on every call, recycled rows included, so the lookups run again
		// each time.
		EventsViewHolder viewHolder = new EventsViewHolder(rootView);
		Event event = getItem(position);

		viewHolder.month.setText(event.getMonthString());
		viewHolder.day.setText(event.getDayString());
		viewHolder.eventLabel.setText(event.label);
		viewHolder.eventTime.setText(event.getDurationTimeString());
		if (event.isAcademicEvent) {
			viewHolder.nonAcademicIcon.setVisibility(View.GONE);
			viewHolder.academicIcon.setVisibility(View.VISIBLE);
			// Replaces the duration text set above: academic events show a fixed label instead of
			// a time.
			viewHolder.eventTime.setText(R.string.academic_event);
		} else {
			viewHolder.academicIcon.setVisibility(View.GONE);
			viewHolder.nonAcademicIcon.setVisibility(View.VISIBLE);
		}
		return rootView;
	}
}
