/*
 * Tests that walk the student account screens using the test server's account data. The first test
 * goes from the disclaimer through the summary to future credits, term detail and payments. Each
 * next screen is built from the intent the previous one started, through next. The second test
 * checks that an expired key logs the profile out and that cancelling the resulting dialog closes
 * the screen. The two text overloads read a TextView's text from a view or from an activity's
 * window.
 */
package com.dorrerex.carleton.studentaccount;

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
import com.dorrerex.carleton.activity.SimpleWebViewActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

public class StudentAccountTest extends AppTest {

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    private static String text(Activity activity, int id) {
        return text(activity.getWindow().getDecorView(), id);
    }

    /**
     * Fails unless the next queued started activity has the given type. It then builds and sets up
     * that activity from the same intent, so its extras reach it as in a real launch.
     */
    private static <T extends Activity> T next(Activity from, Class<T> type) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }


    @Test
    public void theAccountFromDisclaimerToPayments() throws Exception {
        // The total stays hidden until the account data arrives, so its visibility is polled
        // before its text is read. The info button must stay GONE on this screen.
        StudentAccountDisclaimerActivity disclaimer = Host.loginAndLeaveWhileLoading(StudentAccountDisclaimerActivity.class);
        assertEquals(disclaimer.getString(R.string.account_title), text(disclaimer, R.id.tvTitle));
        assertEquals(View.GONE, disclaimer.findViewById(R.id.bInfo).getVisibility());
        TextView total = disclaimer.findViewById(R.id.tvTotalAmount);
        assertTrue(Host.waitFor(() -> total.getVisibility() == View.VISIBLE));
        assertEquals("Total to pay: $2,345.50", total.getText().toString());
        TextView policy = disclaimer.findViewById(R.id.tvLatePolicy);
        // The late policy is shown as paragraphs, each followed by a blank line, the last one
        // included. Tapping it opens the deadlines page.
        assertEquals("Payments received after the deadline are charged a late fee.\n\n"
                + "Interest of 1.5% a month is charged on an unpaid balance.\n\n", policy.getText().toString());
        policy.performClick();
        Host.assertWebPage(disclaimer, "https://university.example/financialservices/deadlines/");

        disclaimer.findViewById(R.id.bContinue).performClick();
        StudentAccountActivity summary = next(disclaimer, StudentAccountActivity.class);
        assertEquals(disclaimer.getString(R.string.account_title), text(summary, R.id.title_bar_title));
        assertEquals("Amount to pay: $2,345.50", text(summary, R.id.student_account_summary_amount_to_pay));
        ListView list = summary.getListView();
        // The summary has 3 rows: row 0 is future credits and row 1 the fall term, and these same
        // positions are clicked below. Row views are built straight from the adapter, so their
        // text is read without the list having to lay them out.
        assertEquals(3, list.getAdapter().getCount());
        View credits = list.getAdapter().getView(0, null, list);
        assertEquals("Future credits", text(credits, R.id.student_account_summary_title));
        assertEquals("$2,484.50", text(credits, R.id.student_account_summary_amount));
        View fall = list.getAdapter().getView(1, null, list);
        assertEquals("Fall term", text(fall, R.id.student_account_summary_title));
        assertEquals("$1,845.50", text(fall, R.id.student_account_summary_amount));
        summary.findViewById(R.id.title_bar_button_right).performClick();
        Host.assertWebPage(summary, "http://www.university.example/financialservices/student-accounts-receivable/");

        // Row 0 opens the future credits screen, whose 4 rows are read the same way. The total of
        // $2,484.50 must match the amount on the summary row.
        list.performItemClick(null, 0, 0);
        FutureCreditsDetailsActivity future = next(summary, FutureCreditsDetailsActivity.class);
        assertEquals("Total future credits: $2,484.50", text(future, R.id.future_credits_txt));
        ListView rows = future.getListView();
        assertEquals(4, rows.getAdapter().getCount());
        assertEquals("OSAP aid", text(rows.getAdapter().getView(3, null, rows), R.id.student_account_summary_title));
        assertEquals("$1,234.50", text(rows.getAdapter().getView(3, null, rows), R.id.student_account_summary_amount));

        // Row 1 opens the term screen while Host.slowNetwork holds back the reply. Its returned
        // runnable goes to Host.leaveWhileLoading together with the controller. The charges
        // adapter is set only after the data arrives, so it is polled until non-null.
        list.performItemClick(null, 1, 0);
        Runnable answer = Host.slowNetwork();
        ActivityController<StudentAccountTermDetailActivity> termScreen = Robolectric.buildActivity(StudentAccountTermDetailActivity.class,
                shadowOf(summary).getNextStartedActivity()).setup();
        Host.leaveWhileLoading(termScreen, answer);
        StudentAccountTermDetailActivity term = termScreen.get();
        assertEquals(disclaimer.getString(R.string.account_term_details), text(term, R.id.actionbar_title_textview));
        ListView charges = term.getListView();
        assertTrue(Host.waitFor(() -> charges.getAdapter() != null));
        assertEquals("<b>Fall</b> term", text(term, R.id.student_account_term_detail_desc));
        // The figures agree: a total charge of $3,345.50 less the balance of $1,845.50 leaves
        // $1,500.00, the amount of the first payment listed later. The balance also matches the
        // fall term row on the summary.
        assertEquals("Total charge: $3,345.50", text(term, R.id.student_account_term_detail_total_charge));
        assertEquals("Balance: $1,845.50", text(term, R.id.student_account_term_detail_balance));
        assertEquals("Tuition", text(charges.getAdapter().getView(0, null, charges), R.id.student_account_summary_title));
        term.findViewById(R.id.actionbar_webview_icon).performClick();
        Host.assertWebPage(term, "http://www.university.example/financialservices/student-accounts-receivable/");

        term.findViewById(R.id.student_account_term_detail_view_payment_button).performClick();
        StudentAccountPaymentActivity payments = next(term, StudentAccountPaymentActivity.class);
        ListView paid = payments.getListView();
        assertEquals(2, paid.getAdapter().getCount());
        View first = paid.getAdapter().getView(0, null, paid);
        assertEquals("Online banking payment", text(first, R.id.student_account_payment_desc));
        assertEquals("$1,500.00", text(first, R.id.student_account_payment_amount));
        assertEquals("2026-08-30", text(first, R.id.student_account_payment_date));
    }

    @Test
    public void anExpiredKeyLogsOutAndShowsTheNetworkDialog() throws Exception {
        StudentAccountDisclaimerActivity disclaimer = Robolectric.buildActivity(StudentAccountDisclaimerActivity.class).setup().get();
        // The login is finished with the key "expired", and no user action follows before the
        // wait.
        Host.finishLogin(disclaimer, "expired");
        // A ProgressDialog is also an AlertDialog and may be the latest one while loading. The
        // wait therefore skips it and stops only on a showing dialog of another kind.
        assertTrue(Host.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing()
                && !(ShadowAlertDialog.getLatestAlertDialog() instanceof android.app.ProgressDialog)));
        // By the time that dialog shows, the profile must already be logged out, and cancelling
        // the dialog must finish the disclaimer.
        assertFalse(CarletonApplication.getProfile().isLogin());
        ShadowAlertDialog.getLatestAlertDialog().cancel();
        Host.waitFor(() -> true);
        assertTrue(disclaimer.isFinishing());
    }
}
