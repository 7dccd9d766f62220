package com.dorrerex.carleton.classes.viewholders;

import android.widget.Button;
import android.widget.TextView;

import com.dorrerex.carleton.R;
import com.dorrerex.carleton.classes.ClassDetailActivity;

/**
 * Holds the detail screen's views, looked up once from the activity's content view.
 */
public class ClassDetailViewHolder {
    public final TextView classNumber;
    public final TextView classTitle;
    public final TextView classTerm;
    public final TextView classTime;

    public final TextView instructorName;
    public final Button location;

    public final TextView startDate;
    public final TextView endDate;
    public final Button addToCalendar;

    /**
     * Run only after the activity has set its layout, or findViewById returns null. The location
     * and addToCalendar views must be Buttons, or the lookups throw.
     */
    public ClassDetailViewHolder(ClassDetailActivity activity) {
        classNumber = activity.findViewById(R.id.classNum);
        classTitle = activity.findViewById(R.id.classTitle);
        classTerm = activity.findViewById(R.id.classTerm);
        classTime = activity.findViewById(R.id.time);

        instructorName = activity.findViewById(R.id.instructorName);
        location = activity.findViewById(R.id.location);

        startDate = activity.findViewById(R.id.startDate);
        endDate = activity.findViewById(R.id.endDate);
        addToCalendar = activity.findViewById(R.id.addToCalendar);
    }
}
