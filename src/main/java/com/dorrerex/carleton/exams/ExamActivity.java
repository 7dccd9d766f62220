/*
 * Shows the signed-in student's exams as a sorted list. onCreate creates the request container and
 * then checks the network. With no network, a dialog is shown that closes the screen when
 * cancelled. A signed-out user is sent to LoginActivity, and an OK result brings control back
 * through onActivityResult to loading. Loading shows a spinner and fetches exams off the main
 * thread. Success fills the adapter; a failure either ends the session and asks for login again,
 * or shows a toast and moves to HomeActivity.
 */
package com.dorrerex.carleton.exams;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;
import android.widget.Toast;

import com.dorrerex.carleton.AnalyticsConstant;
import com.dorrerex.carleton.CarletonApplication;
import com.dorrerex.carleton.ListActivity;
import com.dorrerex.carleton.R;
import com.dorrerex.carleton.activity.LoginActivity;
import com.dorrerex.carleton.home.HomeActivity;
import com.dorrerex.carleton.models.Exam;
import com.dorrerex.carleton.models.ExamComparator;
import com.dorrerex.carleton.network.NetworkInstance;
import com.dorrerex.carleton.utils.ConnectionHelper;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.schedulers.Schedulers;

import java.util.Collections;
import java.util.List;
import java.util.concurrent.CancellationException;

import timber.log.Timber;

/**
 * Activity is used to display the student's exam schedule. 
 *
 */
public class ExamActivity extends ListActivity {
	
	/**
	 * Created by loadingExamsList, so it stays null until a load starts; dismissLoading checks for
	 * that.
	 */
	private ProgressDialog loadingDialog;

    /**
     * Requests are added here and cleared in onDestroy, so a response that arrives while the
     * screen is stopped still fills it, and one that arrives after it is gone is dropped.
     */
    private CompositeDisposable onDestroyDisposable;

	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        CarletonApplication.trackScreen(this, AnalyticsConstant.SCREEN_EXAMS);
        setContentView(R.layout.activity_exams_list);

        // Must exist before checkNetworkAvailability runs, because that call can reach
        // requestExams, which adds to it.
        onDestroyDisposable = new CompositeDisposable();
        checkNetworkAvailability();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Disposing the pending request here means its callbacks never run against a destroyed
        // activity's views.
        onDestroyDisposable.clear();
    }

	private void checkNetworkAvailability() {
		if(ConnectionHelper.isNetworkAvailable(ExamActivity.this)){
			
			if(!CarletonApplication.getProfile().isLogin()){
		        // REQUEST_CODE_LOGIN is the only code onActivityResult resumes loading for after
		        // login.
		        startActivityForResult(new Intent(this, LoginActivity.class), LoginActivity.REQUEST_CODE_LOGIN);
			}else{
				loadingExamsList();
			}
			
		}else{
			showUnavailableNetworkMessage();
		}
	}

	private void loadingExamsList(){
		
		// set loading progress dialog
		loadingDialog = new ProgressDialog(this);
		loadingDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		loadingDialog.setMessage("Loading in progress...");
		// Cancelling the spinner, for example with back, closes the screen instead of leaving an
		// empty list while the request is still open.
		loadingDialog.setOnCancelListener(dialog -> finish());
		loadingDialog.show();
		requestExams();
	}

	/**
	 * request to get Exam list
	 */
	public void requestExams() {
		// The call runs on the io scheduler and delivers on the main thread, because updateView
		// and handleFailure both touch views; success passes only response.entries on.
		onDestroyDisposable.add(NetworkInstance.CARLETON_API.getExams(
                CarletonApplication.getProfile().getNsid(), CarletonApplication.getProfile().getToken())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(response -> updateView(response.entries), e -> handleFailure(e)));
    }
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data){
		super.onActivityResult(requestCode, resultCode, data);
		// Any other request code closes the screen. For REQUEST_CODE_LOGIN, a result other than
		// RESULT_OK leaves the screen open with nothing loaded.
		switch (requestCode) {
        case LoginActivity.REQUEST_CODE_LOGIN:
            if(resultCode == RESULT_OK){
            	loadingExamsList();
            }
            break;
        default:
        	finish();
		}
	}

	private void updateView(List<Exam> exams){
        dismissLoading();
        // An empty list dismisses the spinner but leaves the label and adapter untouched, so the
        // layout's own content stays on screen.
        if(exams.size()>0){
			((TextView)findViewById(R.id.exam_list_screen_label)).setText(R.string.exams_current);
			// Sorts the received list in place, and the adapter then wraps that same list in this
			// order.
			Collections.sort(exams, new ExamComparator());
			setListAdapter(new ExamsListAdapter(ExamActivity.this, exams));
		}
	}
	
	/**
	 * Starts login only while the profile reports signed out; logout clears the profile first, so
	 * that path always reaches it.
	 */
	private void startLoginActivity() {
		if(!CarletonApplication.getProfile().isLogin()){
			//start the login activity
			startActivityForResult(new Intent(ExamActivity.this, LoginActivity.class), LoginActivity.REQUEST_CODE_LOGIN);
		}
	}

	private void toastError() {
		loadingDialog.dismiss();
		Toast.makeText(ExamActivity.this, R.string.ERROR_AUTHENTICATION_FAILED, Toast.LENGTH_LONG).show();
	}

	/**
	 * Clears the session, removes the spinner and shows the error, then asks for login; an OK
	 * result from login reloads through onActivityResult.
	 */
	private void logout() {
		CarletonApplication.getProfile().logout(getApplicationContext());
		toastError();
		startLoginActivity();
	}

    private void handleFailure(Throwable e) {
        Timber.e(e);
        // Errors accepted by shouldLogout end the session, a CancellationException is only logged,
        // and any other error shows a toast and leaves for the home screen.
        if(NetworkInstance.shouldLogout(e)) {
            logout();
        } else if(!(e instanceof CancellationException)) {
            Toast.makeText(getApplicationContext(),
                    getString(R.string.ERROR_EXAMS_ARE_UNAVAILABLE),
                    Toast.LENGTH_SHORT).show();
            startMainTabActivity();
        }
    }
	
	private void startMainTabActivity(){
		startActivity(new Intent(ExamActivity.this, HomeActivity.class));
		// Finishing after the start means back from home does not return to the failed exam
		// screen.
		finish();
	}
	
	/**
	 * Dismiss loading progress dialog if it is currently showing
	 */
	private void dismissLoading(){
		if (loadingDialog!=null && loadingDialog.isShowing()) {
			loadingDialog.dismiss();
		}
	}

	/**
	 * No buttons are added, so only cancelling dismisses this, and that also closes the screen.
	 */
	private void showUnavailableNetworkMessage(){
		new AlertDialog.Builder(ExamActivity.this)
		.setOnCancelListener(dialog -> finish())
		.setMessage(getString(R.string.network_error_message)).show();
	}

}
