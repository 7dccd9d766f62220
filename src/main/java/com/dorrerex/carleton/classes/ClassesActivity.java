/*
 * Lists the signed-in user's courses. With DAY_EXTRA false it shows a whole term, with previous
 * and next term buttons and a schedule menu. With DAY_EXTRA true it shows only today's classes,
 * sorted. At start it checks the network and the login; with no login it opens the login screen
 * for a result, and a good result loads CURRENT_TERM. getClassList fetches on an io thread and
 * hands the first returned term to loadList on the main thread. loadList fills the adapter and
 * opens ClassDetailActivity when a row is tapped. If a fetch fails, the spinner is closed and the
 * term buttons are hidden, and logout runs when NetworkInstance.shouldLogout says so.
 */
package com.dorrerex.carleton.classes;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Menu;
import android.view.View;
import android.widget.Toast;

import com.dorrerex.carleton.AnalyticsConstant;
import com.dorrerex.carleton.CarletonApplication;
import com.dorrerex.carleton.ListActivity;
import com.dorrerex.carleton.R;
import com.dorrerex.carleton.activity.LoginActivity;
import com.dorrerex.carleton.classes.viewholders.ClassesActivityViewHolder;
import com.dorrerex.carleton.models.ClassComparator;
import com.dorrerex.carleton.models.classes.Course;
import com.dorrerex.carleton.models.classes.TermDetails;
import com.dorrerex.carleton.network.NetworkInstance;
import com.dorrerex.carleton.utils.ConnectionHelper;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;

import timber.log.Timber;

public class ClassesActivity extends ListActivity {
	/**
	 * This term id is sent to the API on the first load and after a successful login.
	 */
	private static final String CURRENT_TERM = "now";
	public static final String DAY_EXTRA = "extra.day";

	private ClassesActivityViewHolder viewHolder;

	private CompositeDisposable onDestroyDisposable;

	private ProgressDialog loadingDialog;

	private TermDetails termDetails;
	private boolean isDayView;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_classes);
		onDestroyDisposable = new CompositeDisposable();
		isDayView = getIntent().getBooleanExtra(DAY_EXTRA, false);
		if (isDayView) {
			CarletonApplication.trackScreen(this, AnalyticsConstant.SCREEN_CLASSES_TODAY);
		} else {
			CarletonApplication.trackScreen(this, AnalyticsConstant.SCREEN_CLASSES);
		}
		// This can start a request before viewHolder exists. That works because the result is
		// delivered later on the main thread, after onCreate has finished.
		checkNetworkAvailability();
		viewHolder = new ClassesActivityViewHolder(this);
		initViews();
		addListeners();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Day view adds no menu items but still returns true.
		if (!isDayView) {
			getMenuInflater().inflate(R.menu.class_list_menu, menu);
			menu.findItem(R.id.menu_schedule).setOnMenuItemClickListener(item -> {
				startScheduleActivity();
				return true;
			});
		}
		return true;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// REQUEST_CODE_LOGIN is the login screen. Any other outcome, including a cancelled login,
		// closes this screen.
		if (requestCode == LoginActivity.REQUEST_CODE_LOGIN && resultCode == Activity.RESULT_OK) {
			getClassList(CURRENT_TERM);
		} else {
			finish();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Disposes in-flight class requests, so no result is delivered after the screen is gone.
		onDestroyDisposable.clear();
	}

	private void addListeners() {
		viewHolder.todaysSchedule.setOnClickListener(view -> startScheduleActivity());
		// Taps on previous and next do nothing until a term has loaded, because termDetails stays
		// null until then.
		viewHolder.previous.setOnClickListener(view -> {
			if (ConnectionHelper.isNetworkAvailable(ClassesActivity.this)) {
				if (termDetails != null) {
					getClassList(termDetails.previousTermId);
				}
			} else {
				showUnavailableNetworkMessage();
			}
		});

		viewHolder.next.setOnClickListener(view -> {
			if (ConnectionHelper.isNetworkAvailable(ClassesActivity.this)) {
				if (termDetails != null) {
					getClassList(termDetails.nextTermId);
				}
			} else {
				showUnavailableNetworkMessage();
			}
		});
	}

	private void initViews() {
		if (!isDayView) {
			viewHolder.todaysSchedule.setVisibility(View.VISIBLE);
		} else {
			viewHolder.todaysSchedule.setVisibility(View.INVISIBLE);
		}
	}

	private void checkNetworkAvailability() {
		if (ConnectionHelper.isNetworkAvailable(ClassesActivity.this)) {
			if (!CarletonApplication.getProfile().isLogin()) {
				startActivityForResult(new Intent(ClassesActivity.this, LoginActivity.class), LoginActivity.REQUEST_CODE_LOGIN);
			} else {
				getClassList(CURRENT_TERM);
			}
		} else {
			showUnavailableNetworkMessage();
		}
	}

	private void startScheduleActivity() {
		// Opens a new copy of this same activity in day mode, on top of the current one.
		Intent intent = new Intent(ClassesActivity.this, ClassesActivity.class);
		intent.putExtra(DAY_EXTRA, true);
		startActivity(intent);
	}

	private void getClassList(String termId) {
		showLoading();
		onDestroyDisposable.add(NetworkInstance.CARLETON_API.getClasses(CarletonApplication.getProfile().getNsid(), CarletonApplication.getProfile().getToken(), termId)
				.subscribeOn(Schedulers.io())
				.observeOn(AndroidSchedulers.mainThread())
				.subscribe(result -> {
					// Only the first term returned is used, and an empty array leaves the screen
					// as it was. dismissLoading is called here and in loadList, which is harmless
					// because it checks whether the dialog is showing.
					if (result.terms.length > 0) {
						loadList(result.terms[0]);
					}
					dismissLoading();
				}, this::onGetClassesFail));
	}

	private void showLoading() {
		loadingDialog = new ProgressDialog(ClassesActivity.this);
		loadingDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		loadingDialog.setMessage(getString(R.string.loading));
		// Cancelling the spinner, for example with back, closes the whole screen rather than
		// leaving it empty.
		loadingDialog.setOnCancelListener(arg0 -> ClassesActivity.this.finish());
		loadingDialog.show();
	}

	private void disableTermNavigations() {
		viewHolder.previous.setVisibility(View.INVISIBLE);
		viewHolder.next.setVisibility(View.INVISIBLE);
	}

	public void loadList(final TermDetails result) {
		termDetails = result;
		List<Course> classList = result.courses;

		List<Course> todaysClassList = new ArrayList<>();

		// With no courses, the title and adapter are left unchanged, but the term buttons below
		// are still updated.
		if (classList.size() > 0) {
			if (isDayView) {
				Calendar calendar = Calendar.getInstance();
				int currentDay = calendar.get(Calendar.DAY_OF_WEEK);
				int month = calendar.get(Calendar.MONTH)+1;
				// The month is padded to two digits but the day is not, so the third month and the
				// fifth day give "YYYY-03-5".
				String currentDate = calendar.get(Calendar.YEAR) + (month < 10 ? "-0" + month + "-" : ("-" + month + "-")) + calendar.get(Calendar.DAY_OF_MONTH);
				viewHolder.title.setText(currentDate);
				for (int i = 0; i < classList.size(); i ++) {
					if (classList.get(i).isTodayClass(currentDay, calendar)) {
						todaysClassList.add(classList.get(i));
					}
				}
				Collections.sort(todaysClassList, new ClassComparator());
			} else {
				viewHolder.title.setText(result.termName);
			}

			ClassListAdapter classListAdapter = new ClassListAdapter(ClassesActivity.this, isDayView ? todaysClassList : classList);
			getListView().setAdapter(classListAdapter);
			getListView().setOnItemClickListener((parent, clickedView, position, id) -> {
				startClassDetailActivity(result, classListAdapter.getItem(position));
			});
		}
		// The term buttons appear only in term view, and only when the API gave a non-empty id for
		// that direction.
		if (!isDayView && !TextUtils.isEmpty(result.nextTermId)) {
			viewHolder.next.setVisibility(View.VISIBLE);
		} else {
			viewHolder.next.setVisibility(View.INVISIBLE);
		}
		if (!isDayView && !TextUtils.isEmpty(result.previousTermId)) {
			viewHolder.previous.setVisibility(View.VISIBLE);
		} else {
			viewHolder.previous.setVisibility(View.INVISIBLE);
		}
		dismissLoading();
	}

	private void onGetClassesFail(Throwable error) {
		Timber.e(error);
		dismissLoading();
		disableTermNavigations();
		if (NetworkInstance.shouldLogout(error)) {
			logout();
		}
	}

	private void startClassDetailActivity(TermDetails term, Course course) {
		Intent startClassIntent = new Intent(this, ClassDetailActivity.class);
		startClassIntent.putExtra(ClassDetailActivity.EXTRA_TERM_DETAILS, term);
		startClassIntent.putExtra(ClassDetailActivity.EXTRA_COURSE, course);
		startActivity(startClassIntent);
	}

	private void toastError() {
		// loadingDialog is not null here, because logout only follows a request that showLoading
		// started.
		loadingDialog.dismiss();

		Toast.makeText(getApplicationContext(), R.string.ERROR_AUTHENTICATION_FAILED, Toast.LENGTH_LONG).show();
	}

	/**
	 * Clears the profile, then reopens login with REQUEST_CODE_LOGIN so a successful login reloads
	 * the current term.
	 */
	private void logout() {
		dismissLoading();
		CarletonApplication.getProfile().logout(getApplicationContext());
		toastError();
		startActivityForResult(new Intent(ClassesActivity.this, LoginActivity.class), LoginActivity.REQUEST_CODE_LOGIN);
	}

	private void dismissLoading() {
		if (loadingDialog != null && loadingDialog.isShowing()) {
			loadingDialog.dismiss();
		}
	}

	private void showUnavailableNetworkMessage() {
		AlertDialog.Builder builder = new AlertDialog.Builder(ClassesActivity.this);
		// Cancelling this message closes the screen, so the user does not stay on a list that has
		// no data.
		builder.setOnCancelListener(arg0 -> ClassesActivity.this.finish());
		builder.setMessage(ClassesActivity.this.getString(R.string.network_error_message)).show();
	}
}
