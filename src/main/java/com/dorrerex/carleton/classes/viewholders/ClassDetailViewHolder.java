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
     * and addToCalendar views must be Buttons, or the casts throw.
     */
    public ClassDetailViewHolder(ClassDetailActivity activity) {
        classNumber = (TextView) activity.findViewById(R.id.classNum);
        classTitle = (TextView) activity.findViewById(R.id.classTitle);
        classTerm = (TextView) activity.findViewById(R.id.classTerm);
        classTime = (TextView) activity.findViewById(R.id.time);

        instructorName = (TextView) activity.findViewById(R.id.instructorName);
        location = (Button) activity.findViewById(R.id.location);

        startDate = (TextView) activity.findViewById(R.id.startDate);
        endDate = (TextView) activity.findViewById(R.id.endDate);
        addToCalendar = (Button) activity.findViewById(R.id.addToCalendar);
    }
}
