package com.dorrerex.carleton.classes.viewholders;

import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import com.dorrerex.carleton.R;
import com.dorrerex.carleton.classes.ClassesActivity;

public class ClassesActivityViewHolder {
    public final ImageButton previous;
    public final ImageButton next;
    public final Button todaysSchedule;
    public final TextView title;

    /**
     * Needs the activity's layout already set. previous and next must be ImageButtons and
     * todaysSchedule a Button, or the lookups throw ClassCastException.
     */
    public ClassesActivityViewHolder(ClassesActivity activity) {
        previous = activity.findViewById(R.id.previous_button);
        next = activity.findViewById(R.id.next_button);
        todaysSchedule = activity.findViewById(R.id.ac_todays_schedule_button);
        title = activity.findViewById(R.id.class_list_screen_label);
    }
}
