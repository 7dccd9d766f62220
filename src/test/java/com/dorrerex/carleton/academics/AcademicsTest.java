/*
 * Drives the academics screens end to end under Robolectric: the home menu's academics list,
 * grades by term, exams, the teacher evaluation launcher and its network dialog, and, on its own,
 * the exam ordering rule. Most tests build an activity, let Host complete a login with a key or
 * with the string "expired", then wait on a condition and read the views or the intent the
 * activity started. Each getNextStartedActivity call takes an intent off the shadow's queue, so a
 * second call sees the next one, while peekNextStartedActivity leaves it queued for a later
 * assertion.
 */
package com.dorrerex.carleton.academics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

import com.dorrerex.carleton.AppTest;
import com.dorrerex.carleton.CarletonApplication;
import com.dorrerex.carleton.Host;
import com.dorrerex.carleton.R;
import com.dorrerex.carleton.activity.GoogleMapActivity;
import com.dorrerex.carleton.activity.LoginActivity;
import com.dorrerex.carleton.activity.SimpleWebViewActivity;
import com.dorrerex.carleton.activity.TeacherEvaluationsActivity;
import com.dorrerex.carleton.exams.ExamActivity;
import com.dorrerex.carleton.grades.GradesActivity;
import com.dorrerex.carleton.home.HomeActivity;
import com.dorrerex.carleton.models.Exam;
import com.dorrerex.carleton.models.ExamComparator;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Locale;

public class AcademicsTest extends AppTest {

    /**
     * Reads the text of a child view; the view with that id must be a TextView or the cast throws
     * ClassCastException, and an id not found gives a NullPointerException.
     */
    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }


    @Test
    public void theMenuOpensPagesAndBooksRoomsAfterLogin() throws Exception {
        HomeActivity activity = Robolectric.buildActivity(HomeActivity.class).setup().get();
        Host.answerPermissions(activity, true);
        // The test stops here unless the static flag on HomeActivity turns true once permissions
        // are granted; the row count and the evaluations row checked below are only expected after
        // that.
        assertTrue(Host.waitFor(() -> HomeActivity.TEACHER_EVALUATION_MODE));
        activity.findViewById(R.id.tab_academics).performClick();
        // The condition holds at once and its result is ignored; the call only stands between the
        // tab click and reading the fragment.
        Host.waitFor(() -> true);
        Fragment academics = activity.getSupportFragmentManager().findFragmentById(R.id.content);
        ListView list = academics.getView().findViewById(R.id.list);
        // Eleven rows in all, written as a sum; the clicks below pick rows by position, so adding
        // or moving a row changes which page each click opens.
        assertEquals(1 + 9 + 1, list.getAdapter().getCount());
        assertEquals(activity.getString(R.string.academics_teaching_evaluations), text(list.getAdapter().getView(9, null, list), R.id.txtListText));

        // A null view is enough, since performItemClick hands the list's click listener only the
        // position; rows 6 and 4 each open a web page.
        list.performItemClick(null, 6, 0);
        Host.assertWebPage(activity, "https://library.university.example");
        list.performItemClick(null, 4, 0);
        Host.assertWebPage(activity, "https://university.example/ses/mobile/");

        // Row 7 needs a login: the click starts it, finishLogin answers with a valid key, and the
        // page opened afterwards carries userid=jstudent.
        list.performItemClick(null, 7, 0);
        Host.finishLogin(activity, Host.key());
        View loading = academics.getView().findViewById(R.id.loading);
        // Peeking leaves the intent queued for assertWebPage; once the page has been started the
        // loading view must be GONE again.
        assertTrue(Host.waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null));
        Host.assertWebPage(activity, Host.server().address() + "/booking/?userid=jstudent");
        assertEquals(View.GONE, loading.getVisibility());
    }

    @Test
    public void gradesShowByTermAfterLogin() throws Exception {
        GradesActivity activity = Host.loginAndLeaveWhileLoading(GradesActivity.class);
        ListView list = activity.getListView();
        assertTrue(Host.waitFor(() -> list.getAdapter() != null));
        // The newest term is shown first, labelled as a season name followed by a four-digit year.
        String latest = text(activity.getWindow().getDecorView(), R.id.grade_list_screen_label);
        assertTrue(latest.matches("(Fall|Winter|Summer) \\d{4}"));
        assertEquals(2, list.getAdapter().getCount());
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("COMP 2402 A", text(row, R.id.courseTitle));
        assertEquals("Abstract Data Types and Algorithms", text(row, R.id.courseDesp));
        assertEquals("Mark: A-", text(row, R.id.courseMark));
        // On the newest term there is no later one, so next is INVISIBLE, which keeps its space in
        // the layout, rather than GONE.
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.next_button).getVisibility());

        activity.findViewById(R.id.previous_button).performClick();
        // A changed label marks the older term as loaded; with a term on each side, both arrows
        // are visible.
        assertTrue(Host.waitFor(() -> !text(activity.getWindow().getDecorView(), R.id.grade_list_screen_label).equals(latest)));
        assertEquals("COMP 1406 A", text(list.getAdapter().getView(0, null, list), R.id.courseTitle));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.next_button).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.previous_button).getVisibility());
    }

    @Test
    public void anExpiredKeySendsGradesToLogin() throws Exception {
        GradesActivity activity = Robolectric.buildActivity(GradesActivity.class).setup().get();
        // With the key "expired" the screen is expected to toast the authentication error, log the
        // profile out and start LoginActivity.
        Host.finishLogin(activity, "expired");
        assertTrue(Host.waitFor(() -> activity.getString(R.string.ERROR_AUTHENTICATION_FAILED).equals(ShadowToast.getTextOfLatestToast())));
        assertFalse(CarletonApplication.getProfile().isLogin());
        assertEquals(LoginActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        GradesActivity cancelled = Robolectric.buildActivity(GradesActivity.class).setup().get();
        // The second activity's first started intent is its login request; answering it with
        // RESULT_CANCELED must finish the screen.
        shadowOf(cancelled).receiveResult(shadowOf(cancelled).getNextStartedActivity(), Activity.RESULT_CANCELED, null);
        assertTrue(cancelled.isFinishing());
    }

    @Test
    public void examsListWhatIsGivenAndMapTheirBuilding() throws Exception {
        ExamActivity activity = Host.loginAndLeaveWhileLoading(ExamActivity.class);
        ListView list = activity.getListView();
        assertTrue(Host.waitFor(() -> list.getAdapter() != null));
        View label = activity.findViewById(R.id.exam_list_screen_label);
        assertEquals(activity.getString(R.string.exams_current), ((TextView) label).getText().toString());
        // Compares the laid-out heights: the heading must come out shorter than the list of three
        // exams.
        assertTrue(label.getHeight() < list.getHeight());
        assertEquals(3, list.getAdapter().getCount());

        View first = list.getAdapter().getView(0, null, list);
        assertEquals("COMP 2402 A", text(first, R.id.courseName));
        assertEquals("Type: Final", text(first, R.id.exam_type));
        // The month may be written with or without a trailing period, so the pattern accepts both
        // abbreviated styles.
        assertTrue(text(first, R.id.exam_date).matches("Date: \\w{3}\\.? \\d{1,2}, \\d{4}"));
        assertEquals("Time: 2:00 PM", text(first, R.id.exam_time));
        assertEquals("Location: Tory Building 360", text(first, R.id.exam_location));
        assertEquals("Row(s): 1-6", text(first, R.id.exam_row));
        // The take-home exam at row 2 has no date, time, location or rows, so each of those four
        // fields is GONE; row 1 lacks only its row range.
        View takeHome = list.getAdapter().getView(2, null, list);
        for (int id : new int[] {R.id.exam_date, R.id.exam_time, R.id.exam_location, R.id.exam_row})
            assertEquals(View.GONE, takeHome.findViewById(id).getVisibility());
        assertEquals(View.GONE, list.getAdapter().getView(1, null, list).findViewById(R.id.exam_row).getVisibility());

        // Tapping the location opens the map with the building code and the building name alone,
        // without the room number shown in the row.
        first.findViewById(R.id.exam_location).performClick();
        Intent map = shadowOf(activity).getNextStartedActivity();
        assertEquals(GoogleMapActivity.class.getName(), map.getComponent().getClassName());
        assertEquals("TB", map.getStringExtra(GoogleMapActivity.LOCATION_ID_EXTRA));
        assertEquals("Tory Building", map.getStringExtra(GoogleMapActivity.LOCATION_NAME_EXTRA));
    }

    /** An exam on one day, at the given hour, as the server writes them; null for what is missing */
    private static Exam exam(boolean dated, Integer hour) {
        // With no hour the day falls at midnight, but time is then null, so only the formatted
        // date carries the day.
        Date day = new GregorianCalendar(2026, Calendar.DECEMBER, 20, hour == null ? 0 : hour, 0).getTime();
        Exam exam = new Exam();
        exam.date = dated ? new SimpleDateFormat("MMM d, yyyy", Locale.CANADA).format(day) : null;
        exam.time = hour == null ? null : new SimpleDateFormat("h:mm a", Locale.CANADA).format(day);
        return exam;
    }

    @Test
    public void examsSortByDateThenTimeWithWhatIsMissingLast() {
        ExamComparator order = new ExamComparator();
        Exam morning = exam(true, 9);
        Exam afternoon = exam(true, 14);
        Exam noTime = exam(true, null);
        Exam undated = exam(false, null);
        // Expected order, checked both ways: two timed exams on one day go by time, 9 before 14; a
        // dated exam with no time comes after them; undated ones come last. Equal fields compare
        // 0, as with 14 against a fresh 14 and undated against undated.
        assertTrue(order.compare(morning, afternoon) < 0 && order.compare(afternoon, morning) > 0);
        assertEquals(0, order.compare(afternoon, exam(true, 14)));
        assertTrue(order.compare(afternoon, noTime) < 0 && order.compare(noTime, afternoon) > 0);
        assertTrue(order.compare(noTime, undated) < 0 && order.compare(undated, noTime) > 0);
        assertEquals(0, order.compare(undated, exam(false, null)));
    }

    @Test
    public void anExpiredKeyLogsOutOfExams() throws Exception {
        ExamActivity activity = Robolectric.buildActivity(ExamActivity.class).setup().get();
        Host.finishLogin(activity, "expired");
        // Only the logout and the login start are checked here; no toast is asserted.
        assertTrue(Host.waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null));
        assertFalse(CarletonApplication.getProfile().isLogin());
        assertEquals(LoginActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void teacherEvaluationsOpenWithTheKeyThenClose() throws Exception {
        TeacherEvaluationsActivity activity = Robolectric.buildActivity(TeacherEvaluationsActivity.class).setup().get();
        Host.finishLogin(activity, Host.key());
        // The activity finishes itself after handing the page to another activity; waiting on
        // isFinishing makes the started intent available.
        assertTrue(Host.waitFor(activity::isFinishing));
        Intent page = shadowOf(activity).getNextStartedActivity();
        // The quoted prefix is matched literally; the key is 36 characters of lowercase hex digits
        // and dashes, the length of a UUID in text, followed by the user id.
        assertTrue(page.getStringExtra("com.dorrerex.carleton.url").matches(
                "\\Qhttps://evaluations.campus.example/tevaluation-m.te?teacherevaluationkey=\\E[0-9a-f-]{36}&userid=jstudent"));
    }

    @Test
    public void withoutANetworkTeacherEvaluationsShowTheDialog() {
        // Clearing the active network before the activity is built makes it show the dialog tagged
        // UNAVAILABLE_NETWORK.
        shadowOf((android.net.ConnectivityManager) Host.context().getSystemService(android.content.Context.CONNECTIVITY_SERVICE))
                .setActiveNetworkInfo(null);
        TeacherEvaluationsActivity activity = Robolectric.buildActivity(TeacherEvaluationsActivity.class).setup().get();
        Host.waitFor(() -> true);
        DialogFragment dialog = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("UNAVAILABLE_NETWORK");
        assertEquals(activity.getString(R.string.network_error_message),
                ((TextView) dialog.getDialog().findViewById(android.R.id.message)).getText().toString());
        // Cancelling the dialog, as the back key would, must finish the activity.
        dialog.getDialog().cancel();
        Host.waitFor(() -> true);
        assertTrue(activity.isFinishing());
    }
}
