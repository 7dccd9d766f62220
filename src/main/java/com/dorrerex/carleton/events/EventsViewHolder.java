/*
 * Caches the views of one event row: month, day, label, time text, and two icons, of which
 * EventsAdapter shows exactly one.
 */
package com.dorrerex.carleton.events;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorrerex.carleton.R;

public class EventsViewHolder {
    public final TextView month;
    public final TextView day;
    public final TextView eventLabel;
    public final TextView eventTime;
    /**
     * Both icons live in the row at once; EventsAdapter switches between them with GONE and
     * VISIBLE rather than changing a drawable.
     */
    public final ImageView nonAcademicIcon;
    public final ImageView academicIcon;

    public EventsViewHolder(View rootView) {
        month = rootView.findViewById(R.id.listitem_event_month);
        day = rootView.findViewById(R.id.listitem_event_day);
        eventLabel = rootView.findViewById(R.id.listitem_event_label);
        eventTime = rootView.findViewById(R.id.listitem_event_time);
        nonAcademicIcon = rootView.findViewById(R.id.listitem_nonacademic_event_icon);
        academicIcon = rootView.findViewById(R.id.listitem_academic_event_icon);
    }
}
