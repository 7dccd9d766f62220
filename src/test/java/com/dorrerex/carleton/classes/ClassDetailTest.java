/*
 * Checks the class detail screen opened from the current term's class list: the course fields, the
 * map link for its building, the add-to-calendar flow with its permission rationale and calendar
 * choice, and the map screen for a known and an unknown building code. Calendar inserts go to
 * CalendarProvider, which the test registers under the calendar authority and empties first. The
 * map fragment's view is a TextView whose text describes the camera, marker and map type, and the
 * tests read that text.
 */
package com.dorrerex.carleton.classes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Intent;
import android.provider.CalendarContract;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ToggleButton;

import androidx.fragment.app.DialogFragment;

import com.dorrerex.carleton.AppConsts;
import com.dorrerex.carleton.AppTest;
import com.dorrerex.carleton.Host;
import com.dorrerex.carleton.R;
import com.dorrerex.carleton.activity.GoogleMapActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

public class ClassDetailTest extends AppTest {

    /** Taps the course at the given row of the current term's list */
    private static ClassDetailActivity detail(int row) throws Exception {
        // Each call builds a new classes screen and a new detail activity, so detail(3) and
        // detail(2) below are independent.
        ClassesActivity classes = ClassesTest.classes(null);
        ListView list = classes.getListView();
        assertTrue(Host.waitFor(() -> list.getAdapter() != null));
        // The click only records the detail intent on the shadow; the activity is then built from
        // that intent here.
        list.performItemClick(null, row, 0);
        Intent intent = shadowOf(classes).getNextStartedActivity();
        return Robolectric.buildActivity(ClassDetailActivity.class, intent).setup().get();
    }

    private static String text(ClassDetailActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void theDetailShowsTheCourseAndItsBuilding() throws Exception {
        ClassDetailActivity activity = detail(1);
        assertEquals("STAT 2507 C", text(activity, R.id.classNum));
        assertEquals("Introduction to Statistical Modeling I", text(activity, R.id.classTitle));
        // The instructor names keep the leading space the screen writes before them.
        assertEquals(" Florence Nightingale John Tukey", text(activity, R.id.instructorName));
        // Days and time range are joined by two spaces.
        assertEquals("Tue Thu  11:35 AM - 12:55 PM", text(activity, R.id.time));
        assertTrue(text(activity, R.id.startDate).matches("\\d{4}-\\d{2}-\\d{2}"));
        assertEquals("Social Sciences Research Building 502", text(activity, R.id.location));

        activity.findViewById(R.id.location).performClick();
        Intent map = shadowOf(activity).getNextStartedActivity();
        assertEquals(GoogleMapActivity.class.getName(), map.getComponent().getClassName());
        assertEquals("SA", map.getStringExtra(GoogleMapActivity.LOCATION_ID_EXTRA));

        // Row 3 has no room, shown as None listed with no click listener; row 2 has no instructor,
        // shown as TBA.
        ClassDetailActivity unlisted = detail(3);
        assertEquals("TBA", text(detail(2), R.id.instructorName));
        assertEquals("None listed", text(unlisted, R.id.location));
        assertFalse(unlisted.findViewById(R.id.location).hasOnClickListeners());
    }

    @Test
    public void addToCalendarAsksThenInsertsOneRecurringEvent() throws Exception {
        // Registers the fake provider under the calendar authority and empties its static list,
        // which earlier tests may have filled.
        Robolectric.setupContentProvider(CalendarProvider.class, CalendarContract.AUTHORITY);
        CalendarProvider.events.clear();
        ClassDetailActivity activity = detail(2);

        // the menu's item asks as the button does
        shadowOf(activity).getOptionsMenu().performIdentifierAction(R.id.menu_add_cal, 0);
        Host.answerPermissions(activity, false);
        DialogFragment rationale = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("permission_dialog");
        assertEquals(activity.getString(R.string.rationale_calendar),
                ((TextView) rationale.getDialog().findViewById(android.R.id.message)).getText().toString());
        rationale.dismiss();

        activity.findViewById(R.id.addToCalendar).performClick();
        Host.answerPermissions(activity, true);
        AlertDialog calendars = ShadowAlertDialog.getLatestAlertDialog();
        ListView choices = calendars.getListView();
        // Only the two calendars of the requested account type are offered; index 1 is the Classes
        // calendar, id 9.
        assertEquals(2, choices.getAdapter().getCount());
        shadowOf(choices).performItemClick(1);
        assertTrue(Host.waitFor(() -> CalendarProvider.events.size() == 1));
        assertTrue(Host.waitFor(() -> activity.getString(R.string.academics_event_added).equals(ShadowToast.getTextOfLatestToast())));

        ContentValues event = CalendarProvider.events.get(0);
        assertEquals(9, (int) event.getAsInteger(CalendarContract.Events.CALENDAR_ID));
        assertEquals("COMP 2804 B", event.getAsString(CalendarContract.Events.TITLE));
        // PT2H50M0S is two hours fifty; the rule below repeats every second week on Friday, with
        // weeks starting on Sunday.
        assertEquals("PT2H50M0S", event.getAsString(CalendarContract.Events.DURATION));
        String endDate = text(activity, R.id.endDate);
        // UNTIL is midnight UTC of the day after the shown end date, 86,400,000 ms later, written
        // without dashes, so a class on the end date itself still falls inside the rule.
        String until = AppConsts.CLASS_DATE_FORMATTER.format(new java.util.Date(
                AppConsts.CLASS_DATE_FORMATTER.parse(endDate).getTime() + 86400000L)).replace("-", "") + "T000000Z";
        assertEquals("FREQ=WEEKLY;WKST=SU;BYDAY=FR;UNTIL=" + until + ";INTERVAL=2", event.getAsString(CalendarContract.Events.RRULE));
        java.util.Calendar start = java.util.Calendar.getInstance();
        start.setTimeInMillis(event.getAsLong(CalendarContract.Events.DTSTART));
        // The first occurrence, read from the start in milliseconds, is a Friday at 13 o'clock
        // local time.
        assertEquals(java.util.Calendar.FRIDAY, start.get(java.util.Calendar.DAY_OF_WEEK));
        assertEquals(13, start.get(java.util.Calendar.HOUR_OF_DAY));
    }

    @Test
    public void theMapShowsTheBuildingOrTheCampus() {
        Intent intent = new Intent(Host.context(), GoogleMapActivity.class)
                .putExtra(GoogleMapActivity.LOCATION_ID_EXTRA, "TB").putExtra(GoogleMapActivity.LOCATION_NAME_EXTRA, "Tory Building 360");
        GoogleMapActivity activity = Robolectric.buildActivity(GoogleMapActivity.class, intent).setup().get();
        Host.answerPermissions(activity, true);
        TextView map = (TextView) activity.getFragmentManager().findFragmentById(R.id.googleMap).getView();
        // The word camera appearing in the text means the map has been set up.
        assertTrue(Host.waitFor(() -> map.getText().toString().contains("camera")));
        assertEquals("Tory Building 360", ((TextView) activity.findViewById(R.id.map_screen_label)).getText().toString());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.map_screen_label).getVisibility());
        // A known code centres the camera on that building at zoom 17 and places a marker there;
        // the label shows the name passed in.
        assertTrue(map.getText().toString(), map.getText().toString().contains("camera (45.382695, -75.698279) zoom 17.0"));
        assertTrue(map.getText().toString().contains("marker at (45.382695, -75.698279)"));
        ((ToggleButton) activity.findViewById(R.id.satelliteButton)).setChecked(true);
        assertTrue(map.getText().toString().startsWith("satellite map"));

        Intent unknown = new Intent(Host.context(), GoogleMapActivity.class).putExtra(GoogleMapActivity.LOCATION_ID_EXTRA, "XX");
        GoogleMapActivity campus = Robolectric.buildActivity(GoogleMapActivity.class, unknown).setup().get();
        Host.answerPermissions(campus, false);
        TextView campusMap = (TextView) campus.getFragmentManager().findFragmentById(R.id.googleMap).getView();
        // An unknown code falls back to the campus coordinates, with no marker and the label
        // hidden.
        assertTrue(Host.waitFor(() -> campusMap.getText().toString().contains("camera (45.384524, -75.697063)")));
        assertFalse(campusMap.getText().toString().contains("marker"));
        assertEquals(View.GONE, campus.findViewById(R.id.map_screen_label).getVisibility());
    }
}
