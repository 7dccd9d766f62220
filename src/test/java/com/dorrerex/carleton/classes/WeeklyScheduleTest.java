/*
 * Checks WeeklyScheduleActivity's Monday-to-Friday grid: the date labels of the current week, the
 * marker on today's column, the class cells placed in each day column, moving to a week with no
 * classes, and logout on a refused key. The three id arrays use index 0 for Monday through 4 for
 * Friday, so DAYS[i], DATES[i] and INDICATORS[i] always describe the same day. Class cells are
 * read as the children that follow each column's hour labels.
 */
package com.dorrerex.carleton.classes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dorrerex.carleton.AppTest;
import com.dorrerex.carleton.CarletonApplication;
import com.dorrerex.carleton.Host;
import com.dorrerex.carleton.R;
import com.dorrerex.carleton.activity.LoginActivity;

import org.joda.time.DateTimeConstants;
import org.joda.time.LocalDate;
import org.junit.Test;
import org.robolectric.Robolectric;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class WeeklyScheduleTest extends AppTest {
    private static final int[] DAYS = {R.id.aws_monday, R.id.aws_tuesday, R.id.aws_wednesday, R.id.aws_thursday, R.id.aws_friday};
    private static final int[] DATES = {R.id.aws_monday_date, R.id.aws_tuesday_date, R.id.aws_wednesday_date, R.id.aws_thursday_date, R.id.aws_friday_date};
    private static final int[] INDICATORS = {R.id.aws_monday_indicator, R.id.aws_tuesday_indicator, R.id.aws_wednesday_indicator,
            R.id.aws_thursday_indicator, R.id.aws_friday_indicator};

    /** The class cells of a day column, past its twelve hour labels */
    private static List<View> cells(WeeklyScheduleActivity activity, int day) {
        // Children 0 to 11 are the hour labels, so index 12 onward are class cells, in the order
        // they were added. A column holding only its labels gives an empty list.
        RelativeLayout column = activity.findViewById(day);
        List<View> cells = new ArrayList<>();
        for (int i = 12; i < column.getChildCount(); i++) cells.add(column.getChildAt(i));
        return cells;
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    @Test
    public void theWeekShowsItsClassesByDay() throws Exception {
        WeeklyScheduleActivity activity = Robolectric.buildActivity(WeeklyScheduleActivity.class).setup().get();
        Host.finishLogin(activity, Host.key());
        View loading = activity.findViewById(R.id.aws_loading);
        assertTrue(Host.waitFor(() -> loading.getVisibility() == View.GONE));

        // withDayOfWeek(MONDAY) gives the Monday of the current ISO week, which runs Monday to
        // Sunday, so on a weekend it is the Monday just past.
        LocalDate monday = new LocalDate().withDayOfWeek(DateTimeConstants.MONDAY);
        SimpleDateFormat format = new SimpleDateFormat("MMM dd", Locale.CANADA);
        // Joda numbers Monday as 1 through Sunday as 7, so i + 1 equals today only on a weekday;
        // on a weekend every indicator must be INVISIBLE.
        int today = new LocalDate().getDayOfWeek();
        for (int i = 0; i < 5; i++) {
            assertEquals(format.format(monday.plusDays(i).toDate()), text(activity.getWindow().getDecorView(), DATES[i]));
            assertEquals(i + 1 == today ? View.VISIBLE : View.INVISIBLE, activity.findViewById(INDICATORS[i]).getVisibility());
            // Each column holds its 12 hour labels plus two class cells.
            assertEquals(12 + 2, ((RelativeLayout) activity.findViewById(DAYS[i])).getChildCount());
        }
        View comp2402 = cells(activity, R.id.aws_monday).get(0);
        assertEquals("08:35 AM", text(comp2402, R.id.cc_tv_start_time));
        assertEquals("09:55 AM", text(comp2402, R.id.cc_tv_end_time));
        assertEquals("COMP 2402 A", text(comp2402, R.id.cc_tv_class_name));
        // The cell shows only the room part, "360", where the class list shows the whole location.
        assertEquals("360", text(comp2402, R.id.cc_tv_class_location));
        RelativeLayout.LayoutParams place = (RelativeLayout.LayoutParams) comp2402.getLayoutParams();
        // The expected values fit a grid that starts at 08:00 with six units per minute. 08:35
        // lies 35 minutes down, and 08:35 to 09:55 is 80 minutes tall.
        assertEquals(35 * 6, place.topMargin);
        assertEquals(80 * 6, place.height);
        // The second Monday cell has no location and shows an empty string; it is not hidden.
        assertEquals("", text(cells(activity, R.id.aws_monday).get(1), R.id.cc_tv_class_location));
        assertEquals(View.GONE, activity.findViewById(R.id.aws_no_classes).getVisibility());

        // several quick taps, one load: twenty weeks on, past the last term
        for (int i = 0; i < 20; i++) activity.forwardOneWeek(null);
        // The date label moves by all twenty weeks at once, before any load is awaited. The grid
        // that finally shows must belong to the last week requested.
        assertEquals(format.format(monday.plusWeeks(20).toDate()), text(activity.getWindow().getDecorView(), R.id.aws_monday_date));
        assertTrue(Host.waitFor(() -> activity.findViewById(R.id.aws_no_classes).getVisibility() == View.VISIBLE));
        // None of those days is today, so every indicator is hidden and the Monday column keeps
        // only its labels.
        for (int indicator : INDICATORS) assertEquals(View.INVISIBLE, activity.findViewById(indicator).getVisibility());
        assertTrue(cells(activity, R.id.aws_monday).isEmpty());
    }

    @Test
    public void anExpiredKeyLogsOutAndOpensLogin() throws Exception {
        WeeklyScheduleActivity activity = Robolectric.buildActivity(WeeklyScheduleActivity.class).setup().get();
        Host.finishLogin(activity, "expired");
        assertTrue(Host.waitFor(() -> !CarletonApplication.getProfile().isLogin()));
        // The login screen can start after the logout is seen, so its start is awaited separately
        // before the intent is read.
        assertTrue(Host.waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null));
        assertEquals(LoginActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }
}
