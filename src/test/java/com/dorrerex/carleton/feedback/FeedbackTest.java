/*
 * Drives FeedbackActivity's form through its support and feature variants and its validation
 * rules, and checks what the test server writes to its mail records. A send is detected by listing
 * the "mail" records directory before and after the click and reading the one new JSON file. The
 * tests therefore rely on no other mail being written between the two listings. The first
 * validation rule that fails decides which toast appears, and nothing is sent.
 */
package com.dorrerex.carleton.feedback;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Build;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;

import com.dorrerex.carleton.AppTest;
import com.dorrerex.carleton.BuildConfig;
import com.dorrerex.carleton.Host;
import com.dorrerex.carleton.R;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Set;
import java.util.stream.Collectors;
import java.util.stream.Stream;

public class FeedbackTest extends AppTest {

    /**
     * Sets the field's text directly, without key events.
     */
    private static void type(FeedbackActivity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    private static String text(FeedbackActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * The stream from Files.list holds the directory open, so it is closed by try-with-resources.
     * Paths are compared by name, so a file rewritten under the same name would not count as new.
     */
    private static Set<Path> mails() throws Exception {
        try (Stream<Path> files = Files.list(Host.records().resolve("mail"))) {
            return files.collect(Collectors.toSet());
        }
    }

    /** Sends the form and returns the message the server recorded */
    private static JsonObject send(FeedbackActivity activity) throws Exception {
        // A send counts as finished once the result dialog is showing. The difference between the
        // two listings must then be exactly one file: zero or two means the send wrote nothing or
        // more than one message.
        Set<Path> before = mails();
        activity.findViewById(R.id.mFbSend).performClick();
        assertTrue(Host.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing()));
        Set<Path> after = mails();
        after.removeAll(before);
        assertEquals(1, after.size());
        return JsonParser.parseString(Files.readString(after.iterator().next())).getAsJsonObject();
    }

    @Test
    public void supportAndFeatureFormsAreSent() throws Exception {
        FeedbackActivity activity = Robolectric.buildActivity(FeedbackActivity.class).setup().get();
        // The form content stays hidden until a feedback type is chosen.
        assertEquals(View.GONE, activity.findViewById(R.id.mFeedbackContent).getVisibility());
        ((RadioButton) activity.findViewById(R.id.mSupport)).setChecked(true);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.mFeedbackContent).getVisibility());
        assertEquals(activity.getString(R.string.feedback_full_name_support), text(activity, R.id.mFbNameCaption));
        // Only the support variant shows the student number field.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.mFbStudentNumber).getVisibility());
        type(activity, R.id.mFbName, "Jo Student");
        type(activity, R.id.mFbEmail, "jo@student.example");
        type(activity, R.id.mFbStudentNumber, "101234567");
        type(activity, R.id.mFbText, "The map does not load.");

        JsonObject support = send(activity);
        assertEquals("service-desk@university.example", support.get("To").getAsString());
        assertEquals("feedback-archive@mail.example", support.get("Bcc").getAsString());
        assertEquals("feedback-sender@mail.example", support.get("From").getAsString());
        assertEquals("jo@student.example", support.get("ReplyTo").getAsString());
        assertEquals(activity.getString(R.string.support_email_subject), support.get("Subject").getAsString());
        // The body gives the type, the name, the e-mail after " + " in parentheses, the student
        // number, the SDK level and the app version name, then a colon, a newline and the message.
        // It keeps the double space before "app" as the code builds it.
        assertEquals("Support Feedback from Jo Student ( + jo@student.example) (Student #: 101234567) using a phone running Android "
                + Build.VERSION.SDK_INT + " and Campus Hub  app " + BuildConfig.VERSION_NAME + ":\nThe map does not load.",
                support.get("TextBody").getAsString());
        // A log entry under tag "FA" must contain the support send label.
        assertTrue(ShadowLog.getLogsForTag("FA").stream().anyMatch(log -> log.msg.contains("label=Send Feedback - Support")));
        AlertDialog success = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(activity.getString(R.string.feedback_success_message), org.robolectric.Shadows.shadowOf(success).getMessage().toString());
        // Confirming the success dialog clears the name and message fields.
        success.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Host.waitFor(() -> true);
        assertEquals("", text(activity, R.id.mFbName));
        assertEquals("", text(activity, R.id.mFbText));

        ((RadioButton) activity.findViewById(R.id.mFeature)).setChecked(true);
        // Switching to feature changes the captions and hides the student number. The name field,
        // cleared above, stays empty, which is why the body starts "from  (" with two spaces.
        assertEquals(activity.getString(R.string.feedback_text_feature), text(activity, R.id.mFbTextCaption));
        assertEquals(View.GONE, activity.findViewById(R.id.mFbStudentNumber).getVisibility());
        type(activity, R.id.mFbEmail, "jo@student.example");
        type(activity, R.id.mFbText, "A bus schedule, please.");
        JsonObject feature = send(activity);
        assertEquals("app-team@university.example", feature.get("To").getAsString());
        assertEquals(activity.getString(R.string.feedback_email_subject), feature.get("Subject").getAsString());
        // Unlike support, a feature message has no ReplyTo.
        assertFalse(feature.has("ReplyTo"));
        assertTrue(feature.get("TextBody").getAsString().startsWith("General Feedback from  ( + jo@student.example) using a phone"));
    }

    @Test
    public void eachRuleRejectsInTheCodesOrder() throws Exception {
        FeedbackActivity activity = Robolectric.buildActivity(FeedbackActivity.class).setup().get();
        Set<Path> before = mails();
        activity.findViewById(R.id.mFbSend).performClick();
        // With no type chosen, the type error shows first.
        assertEquals(activity.getString(R.string.feedback_type_error_message), ShadowToast.getTextOfLatestToast());

        ((RadioButton) activity.findViewById(R.id.mSupport)).setChecked(true);
        type(activity, R.id.mFbName, "Jo Student");
        type(activity, R.id.mFbEmail, "not an e-mail");
        type(activity, R.id.mFbText, "Hello");
        activity.findViewById(R.id.mFbSend).performClick();
        // The e-mail is malformed and the student number is empty, yet the empty-argument error
        // shows. The required-field rule is therefore checked before the e-mail format.
        assertEquals(activity.getString(R.string.error_feedback_empty_argument), ShadowToast.getTextOfLatestToast());

        ((RadioButton) activity.findViewById(R.id.mFeature)).setChecked(true);
        type(activity, R.id.mFbText, "");
        activity.findViewById(R.id.mFbSend).performClick();
        // In the feature variant an empty message is still an empty argument.
        assertEquals(activity.getString(R.string.error_feedback_empty_argument), ShadowToast.getTextOfLatestToast());

        type(activity, R.id.mFbText, "Hello");
        activity.findViewById(R.id.mFbSend).performClick();
        // With the message filled in, the feature variant needs no name or student number, so the
        // malformed e-mail is the first rule to fail.
        assertEquals(activity.getString(R.string.error_feedback_invalid_email), ShadowToast.getTextOfLatestToast());
        Host.waitFor(() -> true);
        // After all four rejections no mail file was added and no dialog was shown.
        assertEquals(before, mails());
        assertNull(ShadowAlertDialog.getLatestAlertDialog());

        activity.findViewById(R.id.back_to_home_tab_button).performClick();
        assertTrue(activity.isFinishing());
    }
}
