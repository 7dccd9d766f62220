/*
 * Exercises ClassesActivity under Robolectric: the term's course list after login, the single-day
 * view, reading one course from JSON, and the two ways login can end without data (a refused key
 * and a cancelled login screen). Most tests build the activity, complete login through Host when
 * the profile is logged out, and then poll until the background load has set the list adapter
 * before checking rows and buttons. The literal titles, times and rooms must match whatever course
 * data the test server returns for the current term and the one after it.
 */
package com.dorrerex.carleton.classes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.dorrerex.carleton.AppTest;
import com.dorrerex.carleton.CarletonApplication;
import com.dorrerex.carleton.Host;
import com.dorrerex.carleton.R;
import com.dorrerex.carleton.activity.LoginActivity;
import com.dorrerex.carleton.models.ClassComparator;
import com.dorrerex.carleton.models.classes.Course;
import com.dorrerex.carleton.network.gson.CourseTypeAdapter;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

public class ClassesTest extends AppTest {

    /**
     * Login state is read before building the activity, because setup() starts the login screen
     * when the profile is logged out. Login is finished only in that case, so a caller that has
     * already logged in is not logged in a second time.
     */
    static ClassesActivity classes(Intent intent) throws Exception {
        boolean loggedIn = CarletonApplication.getProfile().isLogin();
        ClassesActivity activity = Robolectric.buildActivity(ClassesActivity.class, intent).setup().get();
        if (!loggedIn) Host.finishLogin(activity, Host.key());
        return activity;
    }

    /**
     * The adapter is null until the load finishes; the loop then returns an empty list instead of
     * throwing, so this can be polled inside waitFor. Items are cast to Course, so a non-Course
     * item would throw ClassCastException.
     */
    private static List<Course> shown(ListView list) {
        List<Course> courses = new ArrayList<>();
        for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) courses.add((Course) list.getAdapter().getItem(i));
        return courses;
    }

    /**
     * The id must name a TextView inside the row, or the cast throws.
     */
    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void theCurrentTermsCoursesShowAfterLogin() throws Exception {
        // The user leaves the screen before the load finishes, and the adapter must still be set
        // on the instance that is returned.
        ClassesActivity activity = Host.loginAndLeaveWhileLoading(ClassesActivity.class);
        ListView list = activity.getListView();
        assertTrue(Host.waitFor(() -> list.getAdapter() != null));
        TextView title = activity.findViewById(R.id.class_list_screen_label);
        // The term depends on the clock, so only the title's shape is checked: one of three term
        // names, a space, and four digits.
        assertTrue(title.getText().toString().matches("(Fall|Winter|Summer) \\d{4}"));
        assertEquals(4, list.getAdapter().getCount());

        // A null convertView makes the adapter inflate a fresh row. Row 0 joins its day list and
        // its time range with two spaces.
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("COMP 2402 A", text(row, R.id.class_title));
        assertEquals("Abstract Data Types and Algorithms", text(row, R.id.class_name));
        assertEquals("Mon Wed  08:35 AM - 09:55 AM", text(row, R.id.class_time));
        assertEquals("Tory Building 360", text(row, R.id.class_location));
        // Row 2 is the bi-weekly Friday course and gets the suffix. Row 3 has no location, and its
        // location field is hidden with GONE rather than shown empty.
        assertEquals("Fri  01:05 PM - 03:55 PM (bi-weekly)", text(list.getAdapter().getView(2, null, list), R.id.class_time));
        assertEquals(View.GONE, list.getAdapter().getView(3, null, list).findViewById(R.id.class_location).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.previous_button).getVisibility());

        // Next moves to the following term, which is detected by its first course title rather
        // than by a count. Next then turns INVISIBLE, so that term must be the last one available,
        // while Previous stays visible.
        activity.findViewById(R.id.next_button).performClick();
        assertTrue(Host.waitFor(() -> shown(list).get(0).courseTitle.equals("COMP 3004")));
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.next_button).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.previous_button).getVisibility());

        // The today button starts a new ClassesActivity with DAY_EXTRA set; it does not switch the
        // current list in place.
        activity.findViewById(R.id.ac_todays_schedule_button).performClick();
        Intent today = shadowOf(activity).getNextStartedActivity();
        assertEquals(ClassesActivity.class.getName(), today.getComponent().getClassName());
        assertTrue(today.getBooleanExtra(ClassesActivity.DAY_EXTRA, false));
    }

    @Test
    public void theDayViewShowsTodaysClassesInOrder() throws Exception {
        Intent intent = new Intent(Host.context(), ClassesActivity.class).putExtra(ClassesActivity.DAY_EXTRA, true);
        ClassesActivity activity = classes(intent);
        TextView title = activity.findViewById(R.id.class_list_screen_label);
        assertTrue(Host.waitFor(() -> title.getText().length() > 0));
        Calendar now = Calendar.getInstance();
        // The month is zero-padded to two digits but the day is not, so the fifth of March shows
        // as the year followed by -03-5.
        assertEquals(String.format("%d-%02d-%d", now.get(Calendar.YEAR), now.get(Calendar.MONTH) + 1, now.get(Calendar.DAY_OF_MONTH)),
                title.getText().toString());
        // the current term's days: MW, TR, F (bi-weekly) and MTWRF
        String letters = "UMTWRFS";
        // DAY_OF_WEEK runs from 1 for Sunday to 7 for Saturday, so subtracting one indexes the
        // string: 1 gives 'U', 2 gives 'M', 7 gives 'S'.
        char today = letters.charAt(now.get(Calendar.DAY_OF_WEEK) - 1);
        List<Course> courses = shown(activity.getListView());
        // By the day patterns listed above, every weekday matches exactly two courses. Monday
        // matches MW and MTWRF, Tuesday matches TR and MTWRF, and Friday matches F and MTWRF, so
        // the bi-weekly course counts on every Friday. Weekends match none.
        int expected = today == 'U' || today == 'S' ? 0 : 2;
        assertEquals(expected, courses.size());
        // Start times must strictly increase, so two courses starting at the same minute would
        // fail this check.
        for (int i = 1; i < courses.size(); i++)
            assertTrue(courses.get(i - 1).getStartTimeDate().before(courses.get(i).getStartTimeDate()));
        // In the day view all three navigation buttons are hidden.
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.previous_button).getVisibility());
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.next_button).getVisibility());
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.ac_todays_schedule_button).getVisibility());
    }

    @Test
    public void aCourseWithoutAColonOrMeetingDaysStillReads() throws Exception {
        // dayOfWeek is empty and both location fields are plain "Online" with no colon; the parser
        // must keep the location as given and not fail on either field.
        JsonObject json = JsonParser.parseString("{\"courseTitle\": \"COMP 4000\", \"courseSection\": \"A\", \"dayOfWeek\": \"\", \"biweekly\": \"N\","
                + " \"startDate\": \"2026-09-08T00:00:00\", \"endDate\": \"2026-12-08T00:00:00\", \"startTime\": \"10:05 AM\", \"endTime\": \"11:25 AM\","
                + " \"locationId\": \"Online\", \"location\": \"Online\"}").getAsJsonObject();
        // deserialize is called directly with a null context, so reading this input must not use
        // the context.
        Course course = new CourseTypeAdapter().deserialize(json, Course.class, null);
        assertEquals("Online", course.locationId);
        assertEquals("Online", course.location);
        // Comparing a course with itself must give 0 even when it has no meeting days.
        assertEquals(0, new ClassComparator().compare(course, course));

        // The call runs on a single worker thread with a ten-second limit, so a call that blocks
        // or never ends fails with a TimeoutException instead of hanging the test.
        ExecutorService worker = Executors.newSingleThreadExecutor();
        Calendar start = Calendar.getInstance();
        start.setTimeInMillis(worker.submit(course::getClassStartAndEndTime).get(10, TimeUnit.SECONDS)[0]);
        worker.shutdown();
        // Element 0 is the start in epoch milliseconds. With no meeting days it falls on the start
        // date itself, the 8th, at hour 10 taken from "10:05 AM".
        assertEquals(8, start.get(Calendar.DAY_OF_MONTH));
        assertEquals(10, start.get(Calendar.HOUR_OF_DAY));
    }

    @Test
    public void anExpiredKeyLogsOutAndOpensLoginAgain() throws Exception {
        // The key "expired" must be refused. That logs the profile out, shows the
        // authentication-failed toast and starts LoginActivity again, while the classes screen
        // stays open.
        ClassesActivity activity = Robolectric.buildActivity(ClassesActivity.class).setup().get();
        Host.finishLogin(activity, "expired");
        assertTrue(Host.waitFor(() -> !CarletonApplication.getProfile().isLogin()));
        assertEquals(activity.getString(R.string.ERROR_AUTHENTICATION_FAILED), ShadowToast.getTextOfLatestToast());
        assertEquals(LoginActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void aCancelledLoginClosesTheScreen() {
        // setup() starts the login screen. Returning RESULT_CANCELED from it finishes the classes
        // screen.
        ClassesActivity activity = Robolectric.buildActivity(ClassesActivity.class).setup().get();
        Intent login = shadowOf(activity).getNextStartedActivity();
        shadowOf(activity).receiveResult(login, Activity.RESULT_CANCELED, null);
        assertTrue(activity.isFinishing());
    }
}
