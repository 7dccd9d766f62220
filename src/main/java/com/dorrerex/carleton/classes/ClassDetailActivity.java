/*
 * Shows one course from a term, with both passed in as parcelable extras, and can add that course
 * to a device calendar as a repeating event. The add button and the menu item both ask for
 * calendar read and write permission. If permission is granted, a picker lists the Google
 * calendars each account owns. The chosen calendar id goes to onCalendarSelected, which builds the
 * event's start, duration, repeat rule and text, then inserts it in the background.
 * AddCalendarHandler shows a toast when the insert finishes. The extras must be read before
 * fillDetails runs, because it reads both objects.
 */
package com.dorrerex.carleton.classes;

import android.Manifest;
import android.app.AlertDialog;
import android.content.AsyncQueryHandler;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.CalendarContract;
import android.text.TextUtils;
import android.view.Menu;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.dorrerex.carleton.AnalyticsConstant;
import com.dorrerex.carleton.AppConsts;
import com.dorrerex.carleton.CarletonApplication;
import com.dorrerex.carleton.R;
import com.dorrerex.carleton.activity.GoogleMapActivity;
import com.dorrerex.carleton.classes.viewholders.ClassDetailViewHolder;
import com.dorrerex.carleton.models.DayOfWeek;
import com.dorrerex.carleton.models.classes.Course;
import com.dorrerex.carleton.models.classes.TermDetails;
import com.pi.general.SimpleDialogFragment;
import com.tbruyelle.rxpermissions2.RxPermissions;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

import timber.log.Timber;

public class ClassDetailActivity extends AppCompatActivity {
    public static final String EXTRA_TERM_DETAILS = "extra.termDetails";
    public static final String EXTRA_COURSE = "extra.course";

    private TermDetails termDetails;
    private Course course;

    private ClassDetailViewHolder viewHolder;
    private RxPermissions rxPermissions;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        CarletonApplication.trackScreen(this, AnalyticsConstant.SCREEN_CLASS_DETAILS);
        setContentView(R.layout.activity_class_detail);
        viewHolder = new ClassDetailViewHolder(this);
        // fillDetails, called below, reads both of these, so they must be set first.
        termDetails = getIntent().getParcelableExtra(EXTRA_TERM_DETAILS);
        course = getIntent().getParcelableExtra(EXTRA_COURSE);
        rxPermissions = new RxPermissions(this);
        // The button and the menu item both go through onAddToCalendarClick, so they share one
        // permission flow.
        viewHolder.addToCalendar.setOnClickListener(view -> onAddToCalendarClick());
        fillDetails();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater ().inflate(R.menu.class_detail_menu, menu);
        menu.findItem(R.id.menu_add_cal).setOnMenuItemClickListener(item -> {
            onAddToCalendarClick();
            return true;
        });
        return super.onCreateOptionsMenu(menu);
    }

    private void onAddToCalendarClick() {
        // RxPermissions emits one boolean for the whole request, and it is true only when both
        // permissions are granted; an error is handled like a denial.
        rxPermissions.request(Manifest.permission.WRITE_CALENDAR, Manifest.permission.READ_CALENDAR)
                .subscribe(granted -> {
                    if (granted) {
                        addClassesToCalendar();
                    } else {
                        showPermissionError();
                    }
                }, error -> {
                    Timber.e(error);
                    showPermissionError();
                });
    }

    private void showPermissionError() {
        SimpleDialogFragment fragment = new SimpleDialogFragment();
        fragment.getDialogBuilder(this).setMessage(getString(R.string.rationale_calendar))
                .setPositiveButton(android.R.string.ok, null);
        fragment.show(getSupportFragmentManager(), "permission_dialog");
    }

    private void addClassesToCalendar() {
        String[] projection = new String[] {
                CalendarContract.Calendars._ID,
                CalendarContract.Calendars.ACCOUNT_NAME,
                CalendarContract.Calendars.CALENDAR_DISPLAY_NAME,
                CalendarContract.Calendars.OWNER_ACCOUNT
        };

        Uri calendars = CalendarContract.Calendars.CONTENT_URI;
        // Only the account_type argument is bound. The ownerAccount = account_name clause keeps
        // only calendars that the account owns itself.
        String selection = "account_type = ? AND ownerAccount = account_name";
        String[] selectionArgs = new String[] {"com.google"};

        ContentResolver contentResolver = getContentResolver();
        final Cursor cursor = contentResolver.query(calendars, projection, selection, selectionArgs, null);
        AlertDialog.Builder selector = new AlertDialog.Builder(this);
        selector.setTitle("Select a calendar: ");
        // The dialog position is a row index in the same cursor, and column 0 is _ID because of
        // the projection order.
        selector.setCursor(cursor, (dialog, position) -> {
            cursor.moveToPosition(position);
            int selectedCalendarId = cursor.getInt(0);
            onCalendarSelected(selectedCalendarId);
        }, CalendarContract.Calendars.ACCOUNT_NAME);
        // The cursor is closed once the picker goes, whether a calendar was picked or not.
        if (cursor != null) selector.setOnDismissListener(dialog -> cursor.close());
        selector.show();
    }

    private void fillDetails() {
        viewHolder.classNumber.setText(course.toString());
        viewHolder.classTitle.setText(course.courseDescription);
        viewHolder.classTerm.setText(termDetails.termName);
        viewHolder.startDate.setText(course.startDate);
        viewHolder.endDate.setText(course.endDate);
        viewHolder.classTime.setText(course.getTime());

        String instructorName = "";
        // Null instructors are skipped and each name gets a leading space, so instructors A and B
        // give " A B". An empty list, or one with only nulls, shows "TBA".
        for (int i = 0; i < course.instructors.size(); i ++) {
            if (course.instructors.get(i) != null) {
                instructorName = instructorName + " " + course.instructors.get(i).instructorName;
            }
        }
        viewHolder.instructorName.setText(TextUtils.isEmpty(instructorName) ? "TBA" : instructorName);

        final String locationName = course.location;
        viewHolder.location.setText(locationName);
        // The "None listed" value gets no map link, and its drawable is cleared so it does not
        // look tappable.
        if (!locationName.equals("None listed")) {
            viewHolder.location.setOnClickListener(view -> startMapActivity());
        } else {
            viewHolder.location.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
        }
    }

    private void onCalendarSelected(int localCalendarId) {
        ContentResolver contentResolver = getContentResolver();
        ContentValues contentValues = new ContentValues();

        contentValues.put(CalendarContract.Events.CALENDAR_ID, localCalendarId);
        contentValues.put(CalendarContract.Events.EVENT_TIMEZONE, TimeZone.getDefault().getID());

        // Index 0 holds the start and index 1 the end, both in epoch milliseconds. DTSTART uses
        // the start, and DURATION is worked out from the gap between them.
        final long[] dateTime = course.getClassStartAndEndTime();
        contentValues.put(CalendarContract.Events.DTSTART, dateTime[0]);
        String duration = calculateDuration(dateTime[0], dateTime[1]);
        contentValues.put(CalendarContract.Events.DURATION, duration);

        // Both rules repeat weekly, with weeks starting on Sunday, on the days from formatDays,
        // until the day after the end date. Bi-weekly courses add INTERVAL=2 so the event falls
        // every other week.
        if (course.isBiWeekly) {
            contentValues.put(CalendarContract.Events.RRULE,
                    "FREQ=WEEKLY;WKST=SU;BYDAY=" + formatDays(course.daysOfWeek) + ";UNTIL=" + formatLastDateOfClass(course.endDate) + ";INTERVAL=2");
        } else {
            contentValues.put(CalendarContract.Events.RRULE,
                    "FREQ=WEEKLY;WKST=SU;BYDAY=" + formatDays(course.daysOfWeek) + ";UNTIL=" + formatLastDateOfClass(course.endDate));
        }

        contentValues.put(CalendarContract.Events.LAST_DATE, formatLastDateOfClass(course.endDate));
        contentValues.put(CalendarContract.Events.EVENT_LOCATION, course.location);
        contentValues.put(CalendarContract.Events.TITLE, course.courseTitle + " " + course.courseSection);
        contentValues.put(CalendarContract.Events.DESCRIPTION, course.courseDescription);
        AddCalendarHandler handler = new AddCalendarHandler(contentResolver);
        // AsyncQueryHandler runs the insert off the main thread and reports back through
        // onInsertComplete; the token and cookie are not used.
        handler.startInsert(0, null, CalendarContract.Events.CONTENT_URI, contentValues);
    }

    private String calculateDuration(long start_time, long end_time) {
        // The millisecond gap is divided as a long before it becomes a double, so parts of a
        // second are dropped. 5,400,000 ms gives 5400 s, which becomes "PT1H30M0S".
        double time = (end_time - start_time) / 1000;
        int hours = (int)(time / 3600);
        int minutes = (int)((time % 3600) / 60);
        int seconds = (int)(time % 60);
        return "PT" + hours + "H" + minutes + "M" + seconds + "S" ;
    }

    private void startMapActivity() {
        final Intent startMapIntent = new Intent(this, GoogleMapActivity.class);
        startMapIntent.putExtra(GoogleMapActivity.LOCATION_ID_EXTRA, course.locationId);
        startMapIntent.putExtra(GoogleMapActivity.LOCATION_NAME_EXTRA, course.location);
        startActivity(startMapIntent);
    }

    /**
     * Joins each day's calendar code with commas and no comma after the last, for example "MO,WE".
     * An empty list gives "".
     */
    public String formatDays(List<DayOfWeek> daysOfWeek) {
        StringBuilder daysBuilder = new StringBuilder();
        for (int i = 0; i < daysOfWeek.size(); i ++) {
            daysBuilder.append(daysOfWeek.get(i).getCalendarCode());
            if (i != daysOfWeek.size() - 1) daysBuilder.append(",");
        }
        return daysBuilder.toString();
    }

    /**
     * convert the end date of class to the right format according to GCal,
     * one day past the end date
     */
    public String formatLastDateOfClass(String endDate) {
        String convertedFormat = null;
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyyMMdd", Locale.CANADA);
        try {
            // If endDate does not match CLASS_DATE_FORMATTER, the stack trace is printed and null
            // is returned, and both the RRULE and LAST_DATE in onCalendarSelected take that
            // result.
            Date convertedEndDate = AppConsts.CLASS_DATE_FORMATTER.parse(endDate);
            // Moves the date forward by exactly 24 hours. It is then formatted as yyyyMMdd with
            // "T000000Z" added, so UNTIL is midnight UTC at the start of the following day.
            convertedEndDate.setTime(convertedEndDate.getTime() + TimeUnit.DAYS.toMillis(1));
            convertedFormat = simpleDateFormat.format(convertedEndDate);
            convertedFormat = convertedFormat + "T000000Z";
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return convertedFormat;
    }

    /**
     * Because the class is static, it keeps no reference to the activity. The toast uses the
     * application instance as its context.
     */
    private static class AddCalendarHandler extends AsyncQueryHandler {
        public AddCalendarHandler(ContentResolver cr) {
            super(cr);
        }

        @Override
        protected void onInsertComplete(int token, Object cookie, Uri uri) {
            CarletonApplication.trackAction(AnalyticsConstant.ACTION_ADD_TO_CALENDAR);
            Toast.makeText(CarletonApplication.getInstance(), R.string.academics_event_added, Toast.LENGTH_LONG).show();
        }
    }

}
