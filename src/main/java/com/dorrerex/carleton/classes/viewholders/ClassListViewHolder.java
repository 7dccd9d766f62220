/*
 * Looks up the four text views of one class list row once, so the code that fills the row need not
 * search the view tree each time.
 */
package com.dorrerex.carleton.classes.viewholders;

import android.view.View;
import android.widget.TextView;

import com.dorrerex.carleton.R;

public class ClassListViewHolder {
    public final TextView classTitle;
    public final TextView className;
    public final TextView classTime;
    public final TextView classLocation;

    /**
     * rootView must be the inflated row; an id missing from it leaves that field null.
     */
    public ClassListViewHolder(View rootView) {
        classTitle = rootView.findViewById(R.id.class_title);
        className = rootView.findViewById(R.id.class_name);
        classTime = rootView.findViewById(R.id.class_time);
        classLocation = rootView.findViewById(R.id.class_location);
    }
}
