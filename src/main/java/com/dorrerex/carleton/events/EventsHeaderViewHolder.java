/*
 * Keeps the events header's previous-month and next-month buttons and its month-year label, each
 * found once in the given parent.
 */
package com.dorrerex.carleton.events;

import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import com.dorrerex.carleton.R;

public class EventsHeaderViewHolder {
    public final ImageButton previousMonthButton;
    public final ImageButton nextMonthButton;
    public final TextView monthYearTextView;

    /**
     * parent must already contain the header layout; a missing id leaves its field null.
     */
    public EventsHeaderViewHolder(ViewGroup parent) {
        this.previousMonthButton = parent.findViewById(R.id.events_previous_month_button);
        this.nextMonthButton = parent.findViewById(R.id.events_next_month_button);
        this.monthYearTextView = parent.findViewById(R.id.events_month_year);
    }
}
