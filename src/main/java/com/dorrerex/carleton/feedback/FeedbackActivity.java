/*
 * Lets a user send either a support request or general feedback as an email. Choosing a type in
 * the radio group changes the captions and shows the student number only for support, then reveals
 * the form. Send checks the inputs, builds the addresses, subject and body, and posts them through
 * NetworkInstance.POSTMARK_API off the main thread. Success records an analytics action and shows
 * a dialog whose OK clears the inputs. A failure shows an error dialog unless it was a
 * cancellation. onStop drops any reply still pending.
 */
package com.dorrerex.carleton.feedback;

import android.app.AlertDialog;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.util.Patterns;
import android.view.View;
import android.widget.ImageButton;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.dorrerex.carleton.AnalyticsConstant;
import com.dorrerex.carleton.CarletonApplication;
import com.dorrerex.carleton.R;
import com.dorrerex.carleton.network.NetworkInstance;
import com.dorrerex.carleton.network.postmark.PostmarkBody;
import com.pi.general.KeyboardUtils;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.schedulers.Schedulers;

import java.util.concurrent.CancellationException;

import timber.log.Timber;

public class FeedbackActivity extends AppCompatActivity {

	/**
	 * Every message uses the same sender and blind copy; sendFeedback picks the recipient by type,
	 * with support going to its own address.
	 */
	private static final String POSTMARK_FROM_EMAIL = "feedback-sender@mail.example";
	private static final String POSTMARK_TO_EMAIL = "app-team@university.example";
	private static final String POSTMARK_BCC_EMAIL = "feedback-archive@mail.example";
	private static final String POSTMARK_TO_EMAIL_SUPPORT = "service-desk@university.example";

    private FeedbackViewHolder viewHolder;

    /**
     * Cleared in onStop, so a reply that arrives after the screen leaves the foreground is
     * discarded and no dialog appears.
     */
    private CompositeDisposable onStopDisposable;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_feedback);

        onStopDisposable = new CompositeDisposable();
		initializeView();
	}

    @Override
    public void onPause(){
        super.onPause();
        KeyboardUtils.hideKeyboard(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        onStopDisposable.clear();
    }

	private void initializeView(){
        viewHolder = new FeedbackViewHolder(this);

        viewHolder.mFeedbackType.setOnCheckedChangeListener((group, checkId) -> onTypeChanged(checkId));
        // Taps on these views only hide the keyboard; the type change itself is handled by the
        // group's listener.
        viewHolder.supportButton.setOnClickListener(v -> KeyboardUtils.hideKeyboard(this));
        viewHolder.featureButton.setOnClickListener(v -> KeyboardUtils.hideKeyboard(this));
        viewHolder.titleField.setOnClickListener(v -> KeyboardUtils.hideKeyboard(this));
        viewHolder.feedbackView.setOnClickListener(v -> KeyboardUtils.hideKeyboard(this));
        viewHolder.mFbSend.setOnClickListener(v -> onSendClick());

		final ImageButton b2Home = findViewById(R.id.back_to_home_tab_button);
        b2Home.setOnClickListener(v -> finish());
	}

	private void onTypeChanged(int id) {
        KeyboardUtils.hideKeyboard(this);

        if (isSupport(id)) {
            viewHolder.mFbNameCaption.setText(R.string.feedback_full_name_support);
            viewHolder.mFbEmailCaption.setText(R.string.feedback_email_support);
            viewHolder.mFbTextCaption.setText(R.string.feedback_text_support);
            viewHolder.mFbStudentNumberCaption.setVisibility(View.VISIBLE);
            viewHolder.mFbStudentNumber.setVisibility(View.VISIBLE);
        } else {
            viewHolder.mFbNameCaption.setText(R.string.feedback_full_name_feature);
            viewHolder.mFbEmailCaption.setText(R.string.feedback_email_feature);
            viewHolder.mFbTextCaption.setText(R.string.feedback_text_feature);
            viewHolder.mFbStudentNumberCaption.setVisibility(View.GONE);
            viewHolder.mFbStudentNumber.setVisibility(View.GONE);
        }
        // The form stays hidden until a type is first chosen.
        viewHolder.mFeedbackContent.setVisibility(View.VISIBLE);
    }

	private void onSendClick() {
        KeyboardUtils.hideKeyboard(this);

        // -1 is RadioGroup's no-selection value; it must be caught here because isSupport throws
        // on it.
        if (viewHolder.mFeedbackType.getCheckedRadioButtonId() == -1) {
            Toast.makeText(FeedbackActivity.this, R.string.feedback_type_error_message, Toast.LENGTH_SHORT).show();
            return;
        }

        String fromName = viewHolder.mFbName.getText().toString();
        String fromEmail = viewHolder.mFbEmail.getText().toString();
        String number = viewHolder.mFbStudentNumber.getText().toString();
        String body = viewHolder.mFbText.getText().toString();
        boolean support = isSupport(viewHolder.mFeedbackType.getCheckedRadioButtonId());
        // Name, email and student number are required only for support, while the message text is
        // required for both. An empty email on general feedback therefore fails at the email
        // pattern check below.
        if (support && (fromName.length() < 1 || fromEmail.length() < 1 || number.length() < 1)) {
            Toast.makeText(FeedbackActivity.this, R.string.error_feedback_empty_argument, Toast.LENGTH_SHORT).show();
            return;
        }
        if (body.length() < 1) {
            Toast.makeText(FeedbackActivity.this, R.string.error_feedback_empty_argument, Toast.LENGTH_SHORT).show();
            return;
        }
        if (!Patterns.EMAIL_ADDRESS.matcher(fromEmail).matches()) {
            Toast.makeText(FeedbackActivity.this, R.string.error_feedback_invalid_email, Toast.LENGTH_SHORT).show();
            return;
        }

        sendFeedback(fromName, fromEmail, number, body, support);
    }

	private void sendFeedback(String fromName, String fromEmail, String number, String body, boolean support) {
		PostmarkBody postmarkBody = new PostmarkBody();
		postmarkBody.fromEmail = POSTMARK_FROM_EMAIL;
		postmarkBody.bccEmail = POSTMARK_BCC_EMAIL;
		postmarkBody.toEmail = support ? POSTMARK_TO_EMAIL_SUPPORT : POSTMARK_TO_EMAIL;
        postmarkBody.subject = getString(support ? R.string.support_email_subject : R.string.feedback_email_subject);
        // Reply-to is set to the user's address only for support requests and left null for
        // general feedback.
        postmarkBody.replyToEmail = support ? fromEmail : null;
        postmarkBody.body = support
                ? getSupportBody(fromName, fromEmail, number, body)
                : getFeedbackBody(fromName, fromEmail, body);

        // The send runs on the io scheduler with callbacks on the main thread, because both
        // outcomes show dialogs.
        onStopDisposable.add(NetworkInstance.POSTMARK_API.email(postmarkBody)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(response -> {
            // trackEvent reads the checked button again when the reply arrives, so it reports the
            // type selected at that moment.
            trackEvent();
            showDialog(getString(R.string.feedback_success_title),
                    getString(R.string.feedback_success_message));
        }, e -> {
            showErrorDialog(e);
        }));
	}

	/**
	 * Builds one header line with the name, email, student number, SDK level and app version, then
	 * a newline and the user's text.
	 */
	private String getSupportBody(String fromName, String fromEmail, String number, String body) {
		return "Support Feedback from " + fromName + " ( + " + fromEmail
				+ ") (Student #: " + number + ") using a phone running Android " + Build.VERSION.SDK_INT
				+ " and Campus Hub  app " + getAppVersion() + ":\n" + body;
	}

	private String getFeedbackBody(String fromName, String fromEmail, String body) {
        return "General Feedback from " + fromName + " ( + " + fromEmail
                + ") using a phone running Android "
                + Build.VERSION.SDK_INT + " and Campus Hub app " + getAppVersion() + ":\n" + body;
	}

	/**
	 * Reads this package's versionName; NameNotFoundException is rethrown as the unchecked
	 * FeedbackException, so it propagates out of sendFeedback.
	 */
	private String getAppVersion() {
		try {
			return getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
            throw new FeedbackException();
		}
	}

	/**
	 * Maps the two radio ids to a type; any other id, including -1, throws IllegalStateException,
	 * so callers check for a selection first.
	 */
	private boolean isSupport(int id) {
        if (id == R.id.mSupport) {
            return true;
        } else if (id == R.id.mFeature) {
            return false;
        } else {
            throw new IllegalStateException();
        }
    }

	private void showErrorDialog(Throwable e) {
        Timber.e(e);
        // A cancellation is only logged; any other error gets the error dialog.
        if(!(e instanceof CancellationException)) {
            showDialog(getString(R.string.feedback_error_title),
                    getString(R.string.feedback_error_message));
        }
    }
	
	/**
	 * Both the success and the error dialog clear the inputs on OK; the chosen type and captions
	 * are kept.
	 */
	private void showDialog(String title, String message) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(message).setTitle(title)
		.setPositiveButton(android.R.string.ok, (dialog, which) -> {
            clearFields();
            dialog.dismiss();
        });

		// Create the AlertDialog
		AlertDialog dialog = builder.create();
		dialog.show();
	}

	private void trackEvent() {
        if (isSupport(viewHolder.mFeedbackType.getCheckedRadioButtonId())) {
            CarletonApplication.trackAction(AnalyticsConstant.ACTION_SEND_FEEDBACK_SUPPORT);
        } else {
            CarletonApplication.trackAction(AnalyticsConstant.ACTION_SEND_FEEDBACK_GENERAL);
        }
	}
	
	private void clearFields() {
        viewHolder.mFbName.setText("");
        viewHolder.mFbEmail.setText("");
        viewHolder.mFbStudentNumber.setText("");
        viewHolder.mFbText.setText("");
    }
}
