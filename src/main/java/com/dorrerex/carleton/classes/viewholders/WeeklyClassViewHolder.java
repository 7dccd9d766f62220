/*
 * Holds the container and four text views of one class block in the weekly schedule, each found
 * once from the block's inflated view.
 */
package com.dorrerex.carleton.classes.viewholders;

import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dorrerex.carleton.R;

public class WeeklyClassViewHolder {
    public final RelativeLayout rlContainer;
    public final TextView tvStartTime;
    public final TextView tvEndTime;
    public final TextView tvClassName;
    public final TextView tvClassLocation;

    /**
     * A missing id leaves its field null, and a view of the wrong type throws ClassCastException
     * at the assignment.
     */
    public WeeklyClassViewHolder(View view) {
        rlContainer = view.findViewById(R.id.cc_rl_container);
        tvStartTime = view.findViewById(R.id.cc_tv_start_time);
        tvEndTime = view.findViewById(R.id.cc_tv_end_time);
        tvClassName = view.findViewById(R.id.cc_tv_class_name);
        tvClassLocation = view.findViewById(R.id.cc_tv_class_location);
    }

}
