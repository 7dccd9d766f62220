/*
 * Gathers the weekly schedule screen's views: a column, date label and indicator for each weekday
 * from Monday to Friday, plus a loading spinner and an empty-state label. The constructor resolves
 * every view from the activity once, and hideDayIndicators clears all five indicators in one call.
 */
package com.dorrerex.carleton.classes.viewholders;

import android.view.View;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dorrerex.carleton.R;
import com.dorrerex.carleton.classes.WeeklyScheduleActivity;

public class WeeklyScheduleViewHolder {
    /**
     * Day columns, Monday to Friday only; there are no weekend fields.
     */
    public final RelativeLayout mondayView;
    public final RelativeLayout tuesdayView;
    public final RelativeLayout wednesdayView;
    public final RelativeLayout thursdayView;
    public final RelativeLayout fridayView;

    public final TextView mondayDate;
    public final TextView tuesdayDate;
    public final TextView wednesdayDate;
    public final TextView thursdayDate;
    public final TextView fridayDate;

    /**
     * Typed as plain View, since the only thing done to them here is a change of visibility.
     */
    public final View mondayIndicator;
    public final View tuesdayIndicator;
    public final View wednesdayIndicator;
    public final View thursdayIndicator;
    public final View fridayIndicator;

    public final ProgressBar loading;
    public final TextView noClasses;

    /**
     * Must run after the activity has set its content view, or every lookup returns null and a
     * later call such as hideDayIndicators throws NullPointerException.
     */
    public WeeklyScheduleViewHolder(WeeklyScheduleActivity activity) {
        this.mondayView = activity.findViewById(R.id.aws_monday);
        this.tuesdayView = activity.findViewById(R.id.aws_tuesday);
        this.wednesdayView = activity.findViewById(R.id.aws_wednesday);
        this.thursdayView = activity.findViewById(R.id.aws_thursday);
        this.fridayView = activity.findViewById(R.id.aws_friday);

        this.mondayDate = activity.findViewById(R.id.aws_monday_date);
        this.tuesdayDate = activity.findViewById(R.id.aws_tuesday_date);
        this.wednesdayDate = activity.findViewById(R.id.aws_wednesday_date);
        this.thursdayDate = activity.findViewById(R.id.aws_thursday_date);
        this.fridayDate = activity.findViewById(R.id.aws_friday_date);

        this.mondayIndicator = activity.findViewById(R.id.aws_monday_indicator);
        this.tuesdayIndicator = activity.findViewById(R.id.aws_tuesday_indicator);
        this.wednesdayIndicator = activity.findViewById(R.id.aws_wednesday_indicator);
        this.thursdayIndicator = activity.findViewById(R.id.aws_thursday_indicator);
        this.fridayIndicator = activity.findViewById(R.id.aws_friday_indicator);

        this.loading = activity.findViewById(R.id.aws_loading);
        this.noClasses = activity.findViewById(R.id.aws_no_classes);
    }

    /**
     * INVISIBLE rather than GONE keeps each indicator's space, so the day columns do not shift
     * when indicators are hidden.
     */
    public void hideDayIndicators() {
        this.mondayIndicator.setVisibility(View.INVISIBLE);
        this.tuesdayIndicator.setVisibility(View.INVISIBLE);
        this.wednesdayIndicator.setVisibility(View.INVISIBLE);
        this.thursdayIndicator.setVisibility(View.INVISIBLE);
        this.fridayIndicator.setVisibility(View.INVISIBLE);
    }
}
