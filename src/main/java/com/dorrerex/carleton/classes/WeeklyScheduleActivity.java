/*
 * Shows a Monday-to-Friday timetable for one week. It fetches that week's classes from the network
 * and draws each class as a cell, placed by its start time and sized by its length. startDate and
 * weekOffset are shared state: the week buttons shift both, then checkNetwork either asks for
 * login or calls loadWeeklyClasses. That method refreshes the headers and the today marker, then
 * posts a delayed request keyed by the week's Monday. The response goes to loadList, which
 * rebuilds every day column with hour labels and class cells. Labels and cells share one scale:
 * six pixels per minute, measured from 8:00 am.
 */
package com.dorrerex.carleton.classes;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.dorrerex.carleton.AnalyticsConstant;
import com.dorrerex.carleton.AppConsts;
import com.dorrerex.carleton.CarletonApplication;
import com.dorrerex.carleton.R;
import com.dorrerex.carleton.activity.LoginActivity;
import com.dorrerex.carleton.classes.viewholders.WeeklyClassViewHolder;
import com.dorrerex.carleton.classes.viewholders.WeeklyScheduleViewHolder;
import com.dorrerex.carleton.models.weeklyclasses.DayClass;
import com.dorrerex.carleton.models.weeklyclasses.DayClasses;
import com.dorrerex.carleton.network.NetworkInstance;
import com.dorrerex.carleton.utils.ConnectionHelper;

import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.schedulers.Schedulers;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.CancellationException;

import org.joda.time.DateTimeConstants;
import org.joda.time.LocalDate;

import timber.log.Timber;

public class WeeklyScheduleActivity extends AppCompatActivity {
    /**
     * Only a login result carrying this code reloads the week; onActivityResult finishes the
     * activity on every other request code.
     */
    private static final int LOGIN_REQUEST_CODE = 1;
    /**
     * Pixels per minute on the vertical axis, so one hour spans 6 * 60 = 360 pixels. Both the hour
     * labels and the class cells use this scale.
     */
    private final static int MARGIN_MULTIPLIER = 6;
    private final static int MINS_PER_HOUR = 60;
    private final static int WEEK = 7;
    private final static int ONE_MINUTE_MS = 60 * 1000;
    /**
     * Parsed once in onCreate; every class's top margin is measured in minutes from this value.
     */
    private Date baselineDate; // 8:00 am is the reference point for placing classes.

    /**
     * Holds the in-flight weekly request. loadWeeklyClasses clears it before each new request, so
     * a response for an older week cannot redraw the grid.
     */
    private CompositeDisposable disposableNetworkCall = new CompositeDisposable();
    /**
     * Delay in milliseconds before the request is sent. A later week change inside that second
     * cancels the pending post, so quick taps lead to one request.
     */
    private static final int GET_CLASSES_DELAY = 1000;
    private Handler handler;

    /**
     * Number of weeks moved from the starting week; 0 means the week that contains the date taken
     * in onCreate. It only decides whether indicateToday marks a day.
     */
    private int weekOffset;
    /**
     * Any day inside the shown week. Each Monday-to-Friday date is derived from it with
     * withDayOfWeek.
     */
    private LocalDate startDate;

    private WeeklyScheduleViewHolder viewHolder;

    private final Runnable getWeeklyClassesRunnable = new Runnable() {
        public void run() {
            // startDate is read when the runnable runs, not when it is posted, so the latest week
            // chosen is the one fetched.
            Date mondayDate = startDate.withDayOfWeek(DateTimeConstants.MONDAY).toDate();

            disposableNetworkCall.add(NetworkInstance.CARLETON_API.getWeeklyClasses(
                    CarletonApplication.getProfile().getNsid(),
                    CarletonApplication.getProfile().getToken(),
                    AppConsts.CLASS_DATE_FORMATTER.format(mondayDate))
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .onErrorResumeNext(error -> {
                        // A cancelled call becomes a stream that never emits, so neither loadList
                        // nor the failure handler runs for it.
                        if (error instanceof CancellationException) {
                            return Single.never();
                        }

                        return Single.error(error);
                    })
                    .subscribe(
                            weeklyClassesResponse -> {
                                // Runs on the main thread because of observeOn, so loadList can
                                // change views directly.
                                loadList(weeklyClassesResponse.dates);
                            },
                            WeeklyScheduleActivity.this::onGetWeeklyClassesFail));
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        CarletonApplication.trackScreen(this, AnalyticsConstant.SCREEN_CLASSES_WEEK);

        setContentView(R.layout.activity_weekly_schedule);

        viewHolder = new WeeklyScheduleViewHolder(this);

        try {
            // Parsed with Locale.US so that the "am" marker is recognised whatever the device
            // locale.
            baselineDate = (new SimpleDateFormat("hh:mm a", Locale.US)).parse("8:00 am");
        } catch (ParseException e) {
            e.printStackTrace();
            // finish() does not return from onCreate; the lines below still run after a parse
            // failure.
            finish();
        }

        startDate = new LocalDate();
        handler = new Handler();

        checkNetwork();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // startLoginActivity uses request code 0, so a login started from logout always lands in
        // the else branch and closes the screen.
        if (requestCode == LOGIN_REQUEST_CODE && resultCode == RESULT_OK) {
            loadWeeklyClasses();
        } else {
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        disposableNetworkCall.dispose();
        handler.removeCallbacks(getWeeklyClassesRunnable);
        if (disposableNetworkCall != null) {
            disposableNetworkCall.dispose();
        }
    }

    private void checkNetwork() {
        // Runs on the first load and on every week change. Offline, it shows a dialog whose cancel
        // closes the activity.
        if (ConnectionHelper.isNetworkAvailable(this)) {
            if (!CarletonApplication.getProfile().isLogin()) {
                startActivityForResult(new Intent(this, LoginActivity.class),
                        LOGIN_REQUEST_CODE);
            } else {
                loadWeeklyClasses();
            }
        } else {
            showUnavailableNetworkMessage();
        }
    }

    private void loadWeeklyClasses() {
        // Drops any request still waiting or running before a new one is scheduled. clear() is
        // used rather than dispose(), so the composite can still accept the next call.
        handler.removeCallbacks(getWeeklyClassesRunnable);
        disposableNetworkCall.clear();

        showLoading();
        displayDates();
        indicateToday();
        // Hidden before loading; loadList shows it again only if the new week has no classes at
        // all.
        viewHolder.noClasses.setVisibility(View.GONE);

        handler.postDelayed(getWeeklyClassesRunnable, GET_CLASSES_DELAY);
    }

    private void showLoading() {
        viewHolder.loading.setVisibility(View.VISIBLE);
    }

    private void hideLoading() {
        viewHolder.loading.setVisibility(View.GONE);
    }

    /**
     * Logs every error. It logs out on errors that NetworkInstance marks as needing it, and shows
     * a toast for the rest.
     */
    private void onGetWeeklyClassesFail(Throwable error) {
        Timber.e(error);
        hideLoading();
        if (NetworkInstance.shouldLogout(error)) {
            logout();
        } else if (!(error instanceof CancellationException)) {
            Toast.makeText(this, NetworkInstance.getErrorMessage(this, error), Toast.LENGTH_LONG).show();
        }
    }

    public void loadList(List<DayClasses> daysList) {
        // removeAllViews also removes the hour labels, which is why loadListIntoView adds them
        // again for each column.
        viewHolder.mondayView.removeAllViews();
        viewHolder.tuesdayView.removeAllViews();
        viewHolder.wednesdayView.removeAllViews();
        viewHolder.thursdayView.removeAllViews();
        viewHolder.fridayView.removeAllViews();

        List<DayClass> mondayClasses = getClassesForDay(DateTimeConstants.MONDAY, daysList);
        List<DayClass> tuesdayClasses = getClassesForDay(DateTimeConstants.TUESDAY, daysList);
        List<DayClass> wednesdayClasses = getClassesForDay(DateTimeConstants.WEDNESDAY, daysList);
        List<DayClass> thursdayClasses = getClassesForDay(DateTimeConstants.THURSDAY, daysList);
        List<DayClass> fridayClasses = getClassesForDay(DateTimeConstants.FRIDAY, daysList);

        loadListIntoView(viewHolder.mondayView, mondayClasses);
        loadListIntoView(viewHolder.tuesdayView, tuesdayClasses);
        loadListIntoView(viewHolder.wednesdayView, wednesdayClasses);
        loadListIntoView(viewHolder.thursdayView, thursdayClasses);
        loadListIntoView(viewHolder.fridayView, fridayClasses);

        // The empty message appears only when all five days have no classes. A column with only
        // cells that lack times still counts toward the total.
        if (mondayClasses.size() + tuesdayClasses.size() +
                wednesdayClasses.size() + thursdayClasses.size() + fridayClasses.size() == 0) {
            viewHolder.noClasses.setVisibility(View.VISIBLE);
        }

        hideLoading();
    }

    /**
     * Adds the time indicators at 8, 9, ... , and 7 pm to the grid for each day.
     *
     * @param relativeLayout the grid to place the time markers in
     */
    private void showTimeIndicators(RelativeLayout relativeLayout) {
        // Label i sits i * 360 pixels from the top: 8 am at 0, 1 pm (index 5) at 1800, 7 pm (index
        // 11) at 3960. This lines up with the class cells' offsets from 8:00.
        int index = 0;
        relativeLayout.addView(getTimeLabel(R.string.time_8, index++));
        relativeLayout.addView(getTimeLabel(R.string.time_9, index++));
        relativeLayout.addView(getTimeLabel(R.string.time_10, index++));
        relativeLayout.addView(getTimeLabel(R.string.time_11, index++));
        relativeLayout.addView(getTimeLabel(R.string.time_12, index++));
        relativeLayout.addView(getTimeLabel(R.string.time_1, index++));
        relativeLayout.addView(getTimeLabel(R.string.time_2, index++));
        relativeLayout.addView(getTimeLabel(R.string.time_3, index++));
        relativeLayout.addView(getTimeLabel(R.string.time_4, index++));
        relativeLayout.addView(getTimeLabel(R.string.time_5, index++));
        relativeLayout.addView(getTimeLabel(R.string.time_6, index++));
        relativeLayout.addView(getTimeLabel(R.string.time_7, index));
    }

    private TextView getTimeLabel(int timeString, int timeIndex) {
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        // The top margin alone sets the vertical position inside the RelativeLayout. The margins
        // are raw pixel values, not density-independent units.
        layoutParams.setMargins(7, timeIndex * MARGIN_MULTIPLIER * MINS_PER_HOUR, 7, 5);
        TextView textView = new TextView(this);
        textView.setText(timeString);

        textView.setLayoutParams(layoutParams);
        textView.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);

        return textView;
    }

    /**
     * Displays dates on the top row of the calendar.
     */
    private void displayDates() {
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("MMM dd", Locale.CANADA);
        // Joda weeks run Monday to Sunday. If startDate is a Sunday, the Monday shown is six days
        // earlier, in the same week.
        LocalDate mondayDate = startDate.withDayOfWeek(DateTimeConstants.MONDAY);
        LocalDate tuesdayDate = startDate.withDayOfWeek(DateTimeConstants.TUESDAY);
        LocalDate wednesdayDate = startDate.withDayOfWeek(DateTimeConstants.WEDNESDAY);
        LocalDate thursdayDate = startDate.withDayOfWeek(DateTimeConstants.THURSDAY);
        LocalDate fridayDate = startDate.withDayOfWeek(DateTimeConstants.FRIDAY);
        viewHolder.mondayDate.setText(simpleDateFormat.format(mondayDate.toDate()));
        viewHolder.tuesdayDate.setText(simpleDateFormat.format(tuesdayDate.toDate()));
        viewHolder.wednesdayDate.setText(simpleDateFormat.format(wednesdayDate.toDate()));
        viewHolder.thursdayDate.setText(simpleDateFormat.format(thursdayDate.toDate()));
        viewHolder.fridayDate.setText(simpleDateFormat.format(fridayDate.toDate()));
    }

    /**
     * Matches by comparing strings written with the same formatter as the request date. The first
     * entry with a matching date wins, and a day missing from the response yields a new empty
     * list.
     */
    private List<DayClass> getClassesForDay(int dayNumber, List<DayClasses> daysList) {
        Date date = startDate.withDayOfWeek(dayNumber).toDate();

        for (DayClasses day : daysList) {
            if (day.date.equals(AppConsts.CLASS_DATE_FORMATTER.format(date))) {
                return day.courses;
            }
        }

        return new ArrayList<>();
    }

    /**
     * Indicates if today is in this week's schedule.
     */
    private void indicateToday() {
        // Clears all five markers first, so a marker from the previous week does not remain.
        viewHolder.hideDayIndicators();

        if (weekOffset == 0) {
            // Today is read fresh on each call. On Saturday or Sunday no case matches, so no day
            // is marked.
            switch (new LocalDate().getDayOfWeek()) {
                case DateTimeConstants.MONDAY:
                    viewHolder.mondayIndicator.setVisibility(View.VISIBLE);
                    break;
                case DateTimeConstants.TUESDAY:
                    viewHolder.tuesdayIndicator.setVisibility(View.VISIBLE);
                    break;
                case DateTimeConstants.WEDNESDAY:
                    viewHolder.wednesdayIndicator.setVisibility(View.VISIBLE);
                    break;
                case DateTimeConstants.THURSDAY:
                    viewHolder.thursdayIndicator.setVisibility(View.VISIBLE);
                    break;
                case DateTimeConstants.FRIDAY:
                    viewHolder.fridayIndicator.setVisibility(View.VISIBLE);
                    break;
            }
        }
    }

    /**
     * Adds the classes to the daily grid.
     *
     * @param relativeLayout the grid to put the classes in
     * @param classes        a list of classes
     */
    private void loadListIntoView(RelativeLayout relativeLayout, List<DayClass> classes) {
        showTimeIndicators(relativeLayout);

        for (DayClass classItem : classes) {
            View classView = generateLayoutForClass(classItem);
            // Classes without start or end times have no cell.
            if (classView != null) {
                relativeLayout.addView(classView);
            }
        }
    }

    private View generateLayoutForClass(DayClass classItem) {
        // A class missing either time cannot be placed, so it gets no cell.
        if (classItem.startTimeDate == null || classItem.endTimeDate == null) {
            // Guard against null fields.
            return null;
        }

        View viewForClass = View.inflate(this, R.layout.cell_class, null);
        WeeklyClassViewHolder viewHolder = new WeeklyClassViewHolder(viewForClass);

        setClassCellInformation(viewHolder, classItem);
        setClassCellPlacement(viewHolder, classItem);

        return viewForClass;
    }


    private void setClassCellInformation(WeeklyClassViewHolder viewHolder, DayClass classItem) {
        viewHolder.tvStartTime.setText(classItem.startTime);
        viewHolder.tvEndTime.setText(classItem.endTime);
        viewHolder.tvClassLocation.setText(getLongLocation(classItem.location));
        viewHolder.tvClassName.setText(classItem.title + " " + classItem.section);
    }


    private void setClassCellPlacement(WeeklyClassViewHolder viewHolder, DayClass classItem) {
        // Example: a class from 10:30 to 11:50 is 150 minutes after 8:00, so its top margin is 900
        // pixels. It lasts 80 minutes, so its height is 480 pixels.
        int topMargin = differenceInMinutes(baselineDate, classItem.startTimeDate) * MARGIN_MULTIPLIER;
        int height = differenceInMinutes(classItem.startTimeDate, classItem.endTimeDate) * MARGIN_MULTIPLIER;
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT, height);

        layoutParams.setMargins(7, topMargin, 7, 5);
        viewHolder.rlContainer.setLayoutParams(layoutParams);
    }

    /**
     * Drops the first word of a location such as "BLDG {number}", keeping the rest.
     *
     * @param shortLocation the string in "BLDG {number}" format
     * @return a simplified {number}, or the input if it has fewer than two words
     */
    private String getLongLocation(String shortLocation) {
        // A null location would throw here. Consecutive spaces produce empty words, which come
        // back as extra spaces in the result.
        String[] locationArray = shortLocation.split(" ");
        if (locationArray.length < 2) {
            return shortLocation;
        }
        StringBuilder locationBuilder = new StringBuilder();
        // Joins every word after the first with single spaces: "BLDG 301" becomes "301", and "Main
        // Hall 210" becomes "Hall 210".
        for (int index = 1; index < locationArray.length; index++) {
            if (index == 1) {
                locationBuilder.append(locationArray[index]);
            } else {
                locationBuilder.append(" ");
                locationBuilder.append(locationArray[index]);
            }
        }

        return locationBuilder.toString();
    }

    /**
     * @param reference  The starting time from which to measure.
     * @param timeToTake The end time to take into account.
     * @return Returns the difference between the two times in minutes.
     */
    private int differenceInMinutes(Date reference, Date timeToTake) {
        // Each time is cut down to whole epoch minutes before subtracting, so seconds and
        // milliseconds are ignored. For example, 10:30:59 and 10:30:00 give the same minute.
        return (int) (timeToTake.getTime() / ONE_MINUTE_MS - reference.getTime() / ONE_MINUTE_MS);
    }

    private void showUnavailableNetworkMessage() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setOnCancelListener(dialog -> finish());
        builder.setMessage(getString(R.string.network_error_message));
        builder.create().show();
    }

    public void logout() {
        hideLoading();
        // Clears the stored profile before the login screen opens, so the next checkNetwork sees
        // the user as logged out.
        CarletonApplication.getProfile().logout(getApplicationContext());
        toastError();
        startLoginActivity();
    }

    private void toastError() {
        viewHolder.loading.setVisibility(View.GONE);
        Toast.makeText(getApplicationContext(), R.string.ERROR_AUTHENTICATION_FAILED, Toast.LENGTH_LONG).show();
    }

    private void startLoginActivity() {
        // Uses request code 0, not LOGIN_REQUEST_CODE, so onActivityResult finishes this activity
        // whatever the login result is.
        startActivityForResult(new Intent(this, LoginActivity.class), 0);
    }

    //-----------------------------------------------------------------------------------------
    // Listener
    //-----------------------------------------------------------------------------------------

    // Click event - go back one week
    public void backOneWeek(View view) {
        // weekOffset and startDate move together by one week. That keeps indicateToday's "offset
        // 0" test in step with the dates shown.
        weekOffset--;
        startDate = startDate.minusDays(WEEK);
        // Goes through checkNetwork rather than straight to loading, so connectivity and login are
        // checked again on every week change.
        checkNetwork();
    }

    // Click event - go forward one week
    public void forwardOneWeek(View view) {
        // Mirror of backOneWeek: moves forward seven days and counts the step so the today marker
        // shows only on the starting week.
        weekOffset++;
        startDate = startDate.plusDays(WEEK);
        checkNetwork();
    }
}
