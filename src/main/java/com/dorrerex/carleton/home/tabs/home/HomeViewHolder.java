/*
 * Looks up the home layout's child views once from the inflated root and exposes them as final
 * fields for HomeFragment. The news list is given its empty view here, while the events list's
 * empty indicators are shown and hidden by HomeFragment itself.
 */
package com.dorrerex.carleton.home.tabs.home;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.RadioGroup;

import com.dorrerex.carleton.R;

public class HomeViewHolder
{
    public final ListView newsListView;
    public final ListView eventsListView;
    public final ViewGroup eventsListFrame;

    /**
     * The first view covers events that are not yet loaded and the second covers a loaded month
     * with no events, and HomeFragment sets the visibility of both.
     */
    public final View emptyEventListView;
    public final View emptyEventListTextView;

    public final RadioGroup radioGroup;
    public final ImageButton loginImageButton;
    public final ImageButton emergencyCallImageButton;

    public final ViewGroup newsListFrame;

    public HomeViewHolder(View view)
    {
        newsListView = view.findViewById(R.id.news_list_view);
        // ListView shows this view automatically while its adapter is missing or empty, so the
        // news tab needs no manual toggling.
        newsListView.setEmptyView(view.findViewById(R.id.news_list_view_empty));
        eventsListView = view.findViewById(R.id.events_list_view);
        emptyEventListView = view.findViewById(R.id.events_list_view_empty);
        emptyEventListTextView = view.findViewById(R.id.events_list_view_empty_textview);
        radioGroup = view.findViewById(R.id.radiogroup);
        loginImageButton = view.findViewById(R.id.login_button);
        emergencyCallImageButton = view.findViewById(R.id.emergency_call_button);
        newsListFrame = view.findViewById(R.id.news_list_frame);
        eventsListFrame = view.findViewById(R.id.events_list_frame);
    }
}
