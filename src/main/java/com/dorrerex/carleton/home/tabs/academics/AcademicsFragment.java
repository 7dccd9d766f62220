/*
 * Builds the Academics tab: a list of menu entries under a parallax banner header, and each entry
 * opens a screen or web page when tapped. onCreateView records a screen view and creates the
 * disposable container. onViewCreated wires the buttons, header and adapter, and a tap flows from
 * onListItemClick through menuItemClick to an activity launch. Room booking is the only entry that
 * needs network work: if the profile is logged in it asks the API for a booking URL, and otherwise
 * it launches login first and resumes through onActivityResult. Pending booking requests are held
 * in onStopDisposable and cleared in onStop.
 */
package com.dorrerex.carleton.home.tabs.academics;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.dorrerex.carleton.AnalyticsConstant;
import com.dorrerex.carleton.CarletonApplication;
import com.dorrerex.carleton.R;
import com.dorrerex.carleton.activity.CuLearnsActivity;
import com.dorrerex.carleton.activity.LoginActivity;
import com.dorrerex.carleton.activity.SimpleWebViewActivity;
import com.dorrerex.carleton.activity.TeacherEvaluationsActivity;
import com.dorrerex.carleton.banners.BannerManager;
import com.dorrerex.carleton.banners.BannerType;
import com.dorrerex.carleton.classes.ClassesActivity;
import com.dorrerex.carleton.classes.WeeklyScheduleActivity;
import com.dorrerex.carleton.feedback.FeedbackActivity;
import com.dorrerex.carleton.grades.GradesActivity;
import com.dorrerex.carleton.home.BackToHomeTabDelegate;
import com.dorrerex.carleton.home.HomeActivity;
import com.dorrerex.carleton.home.TabMenuAdapter;
import com.dorrerex.carleton.network.NetworkInstance;
import com.dorrerex.carleton.studentaccount.StudentAccountDisclaimerActivity;
import com.dorrerex.carleton.views.ParallaxHeaderListView;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CancellationException;

import timber.log.Timber;

/******************************************************************************
 * The toplevel Academics fragment
 *****************************************************************************/
public class AcademicsFragment extends Fragment {

    /**
     * Request code for the login that room booking launches; onActivityResult matches on it to
     * retry the URL fetch after a successful login.
     */
    private static final int REQUEST_CODE_BOOKING_LOGIN =         1;
    private static final String ACADEMICS_LIBRARY = "https://library.university.example";
    private static final String EXAMS_TEMP_URL = "https://university.example/ses/mobile/";

    private ViewHolder viewHolder;
    private TabMenuAdapter adapter;
    /**
     * Holds in-flight room booking subscriptions. It is created in onCreateView and only cleared,
     * not disposed, in onStop, so it can still accept new requests after the fragment restarts.
     */
    private CompositeDisposable onStopDisposable;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        CarletonApplication.trackScreen(getActivity(), AnalyticsConstant.SCREEN_ACADEMICS);
        // Must exist before onStop or any room booking tap, since both use it.
        onStopDisposable = new CompositeDisposable();
        return inflater.inflate(R.layout.fragment_academics, container, false);
    }

    @Override
    public void onStop(){
        super.onStop();
        // Cancels a pending booking request so its callbacks do not update the view or start an
        // activity once the fragment is stopped.
        onStopDisposable.clear();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState){
        super.onViewCreated(view, savedInstanceState);
        viewHolder = new ViewHolder(view);

        // Back to home tab button
        viewHolder.ibBackHome.setOnClickListener(v -> ((BackToHomeTabDelegate) getActivity()).getBackToHomeTab());

        // Feedback button
        viewHolder.ibFeedback.setOnClickListener(v -> {
            Intent intent = new Intent(getActivity(), FeedbackActivity.class);
            startActivity(intent);
        });

        // The list is passed only as the parent for layout params and the header is not attached
        // here (false); addHeaderView attaches it below.
        ViewGroup headerView = (ViewGroup) getLayoutInflater(savedInstanceState).inflate(R.layout.listheader_banner, viewHolder.list, false);
        ImageView backgroundImage = headerView.findViewById(R.id.image_view_banner);
        backgroundImage.setImageBitmap(BannerManager.getInstance().getBanner(BannerType.ACADEMICS));
        // The header is added as not selectable, and it shifts every adapter item down one list
        // position, which onListItemClick undoes.
        viewHolder.list.addHeaderView(headerView, null, false);
        ((ParallaxHeaderListView) viewHolder.list).setParallaxHeaderView(backgroundImage);
        ((ParallaxHeaderListView) viewHolder.list).initializeValues();

        // Get list of menu items but remove Teacher evaluations if ff not set
        List<AcademicsMenuItem> itemList = new ArrayList<>(Arrays.asList(AcademicsMenuItem.values()));
        // Arrays.asList alone is fixed-size, so the list is wrapped in an ArrayList above to allow
        // removing the evaluations entry when the mode flag is off.
        if (!HomeActivity.TEACHER_EVALUATION_MODE)
            itemList.remove(itemList.indexOf(AcademicsMenuItem.TEACHER_EVALUATIONS));
        // The adapter takes an array, so the filtered list is converted back; order stays the enum
        // declaration order.
        AcademicsMenuItem items[] = itemList.toArray(new AcademicsMenuItem[0]);

        adapter = new TabMenuAdapter(getContext(), items);

        viewHolder.list.setAdapter(adapter);
        viewHolder.list.setOnItemClickListener((parent, itemView, position, id) -> {
            onListItemClick(position);
        });
    }


    /**
     * Maps a ListView position to an adapter index. Example: tapping the first menu row gives
     * position 1, which becomes index 0, CU_LEARN. A non-menu item fails the instanceof check and
     * is ignored.
     */
    private void onListItemClick(int position){
        // The banner header occupies position 0
        int adjustedPosition = position - 1;
        Object item = adapter.getItem(adjustedPosition);
        if (item instanceof AcademicsMenuItem)
            menuItemClick((AcademicsMenuItem) item);
    }

    // Handle startActivityForResult ResultsCodes
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data){
        // Only the booking login result is handled here; a login that does not return RESULT_OK
        // does nothing, and other request codes go to the superclass.
        switch(requestCode){
            case REQUEST_CODE_BOOKING_LOGIN:
                if (resultCode == Activity.RESULT_OK) {
                    getRoomBookingUrl();
                }
                break;
            default:
                super.onActivityResult(requestCode, resultCode, data);
                break;
        }
    }

    private void menuItemClick(AcademicsMenuItem item){
        // Most entries start an activity directly, web entries pass their address under the url
        // extra key, and ROOM_BOOKING goes through the login check in getRoomBookingUrl.
        switch(item){
            case CU_LEARN:
                Intent cuLearnIntent = new Intent(getActivity(), CuLearnsActivity.class);
                String cuLearnUrl = "https://learn.university.example/moodle/my/";
                // Same extra key as the other web entries in this file and in the campus tab.
                cuLearnIntent.putExtra("com.dorrerex.carleton.url", cuLearnUrl);
                CarletonApplication.trackScreen(getActivity(), AnalyticsConstant.SCREEN_CU_LEARN);
                startActivity(cuLearnIntent);
                break;
            case WEEKLY_SCHEDULE:
                startActivity(new Intent(getActivity(), WeeklyScheduleActivity.class));
                break;
            case LIBRARY:
                Intent libraryIntent = new Intent(getActivity(), SimpleWebViewActivity.class);
                libraryIntent.putExtra("com.dorrerex.carleton.url", ACADEMICS_LIBRARY);
                CarletonApplication.trackScreen(getActivity(), AnalyticsConstant.SCREEN_LIBRARY);
                startActivity(libraryIntent);
                break;
            case TEACHER_EVALUATIONS:
                startActivity(new Intent(getActivity(), TeacherEvaluationsActivity.class));
                break;
            case CLASSES:
                startActivity(new Intent(getActivity(), ClassesActivity.class));
                break;
            case EXAMS:
                Intent examsIntent = new Intent(getActivity(), SimpleWebViewActivity.class);
                examsIntent.putExtra("com.dorrerex.carleton.url", EXAMS_TEMP_URL);
                startActivity(examsIntent);
                break;
            case GRADES:
                startActivity(new Intent(getActivity(), GradesActivity.class));
                break;
            case ACCOUNTS:
                startActivity(new Intent(getActivity(), StudentAccountDisclaimerActivity.class));
                break;
            case ROOM_BOOKING:
                getRoomBookingUrl();
                break;
        }
    }



    /**
     * When logged in, fetches a booking URL and opens it in the web view; otherwise starts login
     * for a result, and onActivityResult calls back here on success so the fetch runs then.
     */
    private void getRoomBookingUrl(){
        if (CarletonApplication.getProfile().isLogin()) {
            // The spinner is shown before the request starts; doFinally hides it on success, on
            // error or when onStop disposes the request.
            viewHolder.loading.setVisibility(View.VISIBLE);
            CarletonApplication.trackScreen(getActivity(), AnalyticsConstant.SCREEN_ROOM_BOOKING);
            // The request runs on the io scheduler and results arrive on the main thread, because
            // the spinner, toast and startActivity all touch the UI. doFinally comes after
            // observeOn, so the spinner is hidden on the main thread.
            onStopDisposable.add(NetworkInstance.CARLETON_API.getRoomBookingUrl(CarletonApplication.getProfile().getNsid(), CarletonApplication.getProfile().getToken())
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .doFinally(() -> viewHolder.loading.setVisibility(View.GONE))
                    .map(roomBookingResponse -> roomBookingResponse.bookingUrl)
                    .subscribe(url -> loadWebpage(url), throwable -> onGetBookingError(throwable)));
        } else {
            Intent intent = new Intent(getActivity(), LoginActivity.class);
            startActivityForResult(intent, REQUEST_CODE_BOOKING_LOGIN);
        }
    }

    /**
     * Every failure is logged through Timber before deciding whether to show the toast.
     */
    private void onGetBookingError(Throwable e){
        Timber.e(e);
        // Cancelled requests are not reported to the user
        if (!(e instanceof CancellationException))
            Toast.makeText(getActivity(), R.string.ERROR_REACHING_SERVER, Toast.LENGTH_SHORT).show();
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
        private final ImageButton ibBackHome;
        private final ImageButton ibFeedback;
        private final ProgressBar loading;


        /**
         * Looks up the views once from the inflated layout. The list must be a
         * ParallaxHeaderListView, because onViewCreated casts it.
         */
        private ViewHolder(View view){
            list = view.findViewById(R.id.list);
            ibBackHome = view.findViewById(R.id.back_to_home_tab_button);
            ibFeedback = view.findViewById(R.id.academic_feedback_button);
            loading = view.findViewById(R.id.loading);
        }
    }

}
