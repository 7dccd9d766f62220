/*
 * Builds the Campus tab: a menu under a parallax banner that opens web pages, the card screen or
 * an external map, and can swap itself into a housing submenu. Choosing housing replaces the
 * adapter with HousingMenuItem values, removes the banner header and changes the title, and
 * onBackPressed reverses all three. haveHiddenHeader records whether the header is detached, so
 * onListItemClick can turn list positions into adapter indexes in either mode. The adapter's first
 * item tells onBackPressed which menu is showing.
 */
package com.dorrerex.carleton.home.tabs.campus;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.dorrerex.carleton.AnalyticsConstant;
import com.dorrerex.carleton.CarletonApplication;
import com.dorrerex.carleton.R;
import com.dorrerex.carleton.activity.CampusCardActivity;
import com.dorrerex.carleton.activity.SimpleWebViewActivity;
import com.dorrerex.carleton.banners.BannerManager;
import com.dorrerex.carleton.banners.BannerType;
import com.dorrerex.carleton.feedback.FeedbackActivity;
import com.dorrerex.carleton.home.BackConsumer;
import com.dorrerex.carleton.home.BackToHomeTabDelegate;
import com.dorrerex.carleton.home.TabMenuAdapter;
import com.dorrerex.carleton.views.ParallaxHeaderListView;

import io.reactivex.disposables.CompositeDisposable;

/******************************************************************************
 * The toplevel Campus fragment
 *****************************************************************************/
public class CampusFragment extends Fragment implements BackConsumer {

    private TabMenuAdapter adapter;
    private ViewHolder viewHolder;
    /**
     * Created in onCreateView and cleared in onStop; nothing in this file adds to it.
     */
    private CompositeDisposable onStopDisposable;

    /**
     * Kept as a field so the same header can be removed for the housing submenu and added back on
     * back press.
     */
    private View headerView;
    private TextView headerTextView;
    /**
     * True while the housing submenu is shown with the header detached; it must change together
     * with every header add or remove.
     */
    private boolean haveHiddenHeader;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        CarletonApplication.trackScreen(getActivity(), AnalyticsConstant.SCREEN_CAMPUS);
        onStopDisposable = new CompositeDisposable();
        return inflater.inflate(R.layout.fragment_campus, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState){
        super.onViewCreated(view, savedInstanceState);
        viewHolder = new ViewHolder(view);

        // Back to home tab button
        viewHolder.backToHomeTabButton.setOnClickListener(v -> ((BackToHomeTabDelegate) getActivity()).getBackToHomeTab());
        //Feedback button
        viewHolder.feedbackButton.setOnClickListener(v -> {
            Intent intent = new Intent(getActivity(), FeedbackActivity.class);
            startActivity(intent);
        });

        // Create and attach the header
        headerTextView = viewHolder.screenTitleTextView;
        headerView = getLayoutInflater(savedInstanceState).inflate(R.layout.listheader_banner, viewHolder.list, false);
        ImageView headerImage = headerView.findViewById(R.id.image_view_banner);
        headerImage.setImageBitmap(BannerManager.getInstance().getBanner(BannerType.CAMPUS));
        // Starts false because the header is attached just below.
        haveHiddenHeader = false;
        viewHolder.list.addHeaderView(headerView, null, false);
        ((ParallaxHeaderListView) viewHolder.list).setParallaxHeaderView(headerImage);
        ((ParallaxHeaderListView) viewHolder.list).initializeValues();

        // Initialize adapter
        adapter = new TabMenuAdapter(getContext(), CampusMenuItem.values());
        viewHolder.list.setAdapter(adapter);
        viewHolder.list.setOnItemClickListener((parent, itemView, position, id) -> {
            onListItemClick(position);
        });
    }

    @Override
    public void onStop(){
        super.onStop();
        onStopDisposable.clear();
    }

    @Override
    public boolean onBackPressed(){
        // Returns true only when it handled back by leaving the housing submenu; false leaves back
        // handling to the caller. The first adapter item identifies which menu is current.
        if (adapter.getItem(0) instanceof HousingMenuItem) {
            // Restore the campus menu and show the header again
            adapter = new TabMenuAdapter(getContext(), CampusMenuItem.values());
            viewHolder.list.setAdapter(adapter);
            // The header goes back on top after the campus adapter is set, so list positions again
            // start one past the header.
            viewHolder.list.addHeaderView(headerView, null, false);
            haveHiddenHeader = false;
            headerTextView.setText(R.string.campus_caps);
            return true;
        }

        return false;
    }

    /**
     * Example: with the header, tapping the first row gives position 1, which becomes index 0,
     * MAP. In the housing submenu with no header, position 0 stays index 0, CURRENT_STUDENTS. Any
     * item that is not a campus entry is cast to a housing entry and opened by its url field.
     */
    private void onListItemClick(int position){
        // The banner header occupies position 0 unless it has been removed
        int adjustedPosition = position - 1;
        if (haveHiddenHeader) adjustedPosition += 1;

        Object item = adapter.getItem(adjustedPosition);
        if (item instanceof CampusMenuItem)
            onCampusMenuItemClick((CampusMenuItem) item);
        else
            loadWebpage(((HousingMenuItem) item).url);
    }


    private void onCampusMenuItemClick(CampusMenuItem item){
        // CARD and MAP start their own activities and housing switches the menu in place. Every
        // other entry, including CAREERS, RAVENS, TRANSIT and SUSTAINABILITY, reaches the default
        // branch, which opens the enum address in the web view and reports its screen name.
        switch(item){
            case CARD:
                Intent cardIntent = new Intent(getActivity(), CampusCardActivity.class);
                startActivity(cardIntent);
                break;
            case MAP:
                // The map goes through ACTION_VIEW, so the system chooses an app for the address
                // instead of the in-app web view.
                String map = "https://university.example/campus/map";
                Uri webMapsUri = Uri.parse(map);
                Intent intent = new Intent(Intent.ACTION_VIEW, webMapsUri);
                startActivity(intent);
                break;
            case HOUSING_AND_RESIDENCE:
                // Enters the submenu by setting a new adapter, detaching the header, setting the
                // flag and changing the title; onBackPressed undoes each of these steps.
                adapter = new TabMenuAdapter(getContext(), HousingMenuItem.values());
                viewHolder.list.setAdapter(adapter);
                viewHolder.list.removeHeaderView(headerView);
                haveHiddenHeader = true;
                headerTextView.setText(R.string.housing_caps);
                break;
            // Everything else just loads up its url
            case CU_START:
            case DINING:
            case MENTAL_WELL:
            case STUDENT_SERVICES:
            default:
                loadWebpage(item.getUrl());
                CarletonApplication.trackScreen(getActivity(), item.getScreenName());
                break;
        }

    }


    /**
     * Opens the given address in SimpleWebViewActivity under the shared url extra key.
     */
    private void loadWebpage(String url){
        Intent intent = new Intent(getActivity(), SimpleWebViewActivity.class);
        intent.putExtra("com.dorrerex.carleton.url", url);
        startActivity(intent);
    }




    /**************************************************************************************************************
     * Private View Holder Class
     **************************************************************************************************************/
    private class ViewHolder{
        private final ListView list;
        private final ImageButton backToHomeTabButton;
        private final ImageButton feedbackButton;
        private final TextView screenTitleTextView;


        /**
         * The list must be a ParallaxHeaderListView, and screenTitleTextView is the title that the
         * housing switch rewrites.
         */
        private ViewHolder(View view){
            list = view.findViewById(R.id.list);
            backToHomeTabButton = view.findViewById(R.id.back_to_home_tab_button);
            feedbackButton = view.findViewById(R.id.campus_feedback_button);
            screenTitleTextView = view.findViewById(R.id.campus_text_view);
        }
    }

}
