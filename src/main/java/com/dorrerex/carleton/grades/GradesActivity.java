/*
 * Shows one term's grades as a list and lets the user step to the previous or next term with two
 * arrow buttons. At creation it checks connectivity, sends a profile that is not logged in to the
 * login screen, and otherwise loads grades with a null term id. A successful login comes back
 * through onActivityResult and starts the same load. Each load shows a cancellable spinner,
 * fetches grades off the main thread with the profile's nsid and token, and stores the
 * neighbouring term ids that the arrows request next. A failed load hides both arrows and, when
 * NetworkInstance.shouldLogout agrees, logs the profile out and reopens login.
 */
package com.dorrerex.carleton.grades;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.dorrerex.carleton.AnalyticsConstant;
import com.dorrerex.carleton.CarletonApplication;
import com.dorrerex.carleton.ListActivity;
import com.dorrerex.carleton.R;
import com.dorrerex.carleton.activity.LoginActivity;
import com.dorrerex.carleton.models.grades.Grade;
import com.dorrerex.carleton.models.grades.Term;
import com.dorrerex.carleton.network.NetworkInstance;
import com.dorrerex.carleton.utils.ConnectionHelper;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.schedulers.Schedulers;

import java.util.List;

import timber.log.Timber;

public class GradesActivity extends ListActivity {

    /**
     * Spinner of the latest load; each call to loadingGradeList replaces it, and dismissLoading
     * closes it.
     */
    private ProgressDialog loadingDialog;
    private ViewHolder viewHolder;
    /**
     * Term ids from the latest successful response; the arrows request them, and updateView hides
     * an arrow whose id is empty or null.
     */
    private String previousTermId;
    private String nextTermId;
    private CompositeDisposable onDestroyDisposable;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        CarletonApplication.trackScreen(this, AnalyticsConstant.SCREEN_GRADES);
        setContentView(R.layout.activity_grades);
        // Created before any load starts. onDestroy clears it, so a response that arrives after the
        // screen is gone never reaches the views, while one that arrives while it is stopped does.
        onDestroyDisposable = new CompositeDisposable();
        // Built after setContentView because the holder's initializer looks the views up in the
        // inflated layout.
        viewHolder = new ViewHolder();
        addListeners();
        checkNetworkAvailability();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        onDestroyDisposable.clear();
    }

    private void addListeners() {
        // Connectivity is checked again at click time; when offline, the dialog appears and no
        // request is made.
        viewHolder.ibPrevious.setOnClickListener(view -> {
            if(ConnectionHelper.isNetworkAvailable(GradesActivity.this)) {
                loadingGradeList(previousTermId);
            } else {
                showUnavailableNetworkMessage();
            }
        });
        viewHolder.ibNext.setOnClickListener(view -> {
            if(ConnectionHelper.isNetworkAvailable(GradesActivity.this)) {
                loadingGradeList(nextTermId);
            } else {
                showUnavailableNetworkMessage();
            }
        });
    }

    /**
     * The dialog has no buttons, and cancelling it finishes the activity, so the screen closes
     * rather than staying empty.
     */
    private void showUnavailableNetworkMessage() {
        new AlertDialog.Builder(GradesActivity.this)
            .setOnCancelListener((di) -> finish())
            .setMessage(getString(R.string.network_error_message))
            .show();
    }

    /**
     * Cancelling the spinner finishes the activity, which also ends the request through onDestroy;
     * results are delivered on the main thread.
     */
    private void loadingGradeList(String termId) {
        loadingDialog = new ProgressDialog(this);
        loadingDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        loadingDialog.setMessage(getString(R.string.loading));
        loadingDialog.setOnCancelListener((dialog) -> finish());
        loadingDialog.show();

        // The nsid and token are read when the request is built, so a load started after login
        // uses the new session.
        this.onDestroyDisposable.add(NetworkInstance.CARLETON_API.getGrades(CarletonApplication.getProfile().getNsid(), CarletonApplication.getProfile().getToken(), termId)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe((response) -> {
                // Stored before updateView, which reads both ids to decide which arrows to show.
                previousTermId = response.previousTermId;
                nextTermId = response.nextTermId;
                updateView(response.term, response.grades);
            }, this::onGetGradesFail));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // REQUEST_CODE_LOGIN is the login launch. Any other result, including a cancelled login,
        // closes the screen.
        if (requestCode == LoginActivity.REQUEST_CODE_LOGIN && resultCode == Activity.RESULT_OK) {
            loadingGradeList(null);
        } else {
            finish();
        }
    }

    /**
     * Startup path: offline leads to the dialog, not logged in leads to login, and otherwise the
     * first load runs with a null term id.
     */
    private void checkNetworkAvailability() {
        if (ConnectionHelper.isNetworkAvailable(this)) {

            if (!CarletonApplication.getProfile().isLogin()) {
                startActivityForResult(new Intent(this, LoginActivity.class), LoginActivity.REQUEST_CODE_LOGIN);
            } else {
                loadingGradeList(null);
            }
        } else {
            showUnavailableNetworkMessage();
        }
    }

    /**
     * The last title and list stay on screen; both arrows stay hidden until a later successful
     * load shows them again.
     */
    private void onGetGradesFail(Throwable throwable) {
        Timber.e(throwable);
        this.disableTermNavigations();
        this.dismissLoading();
        if(NetworkInstance.shouldLogout(throwable)) {
            logout();
        }
    }

    /**
     * Example: a response with an empty nextTermId and a non-empty previousTermId leaves only the
     * previous arrow visible. Each load sets a new adapter.
     */
    private void updateView(Term term, List<Grade> grades) {
        viewHolder.tvTitle.setText(term.name);
        viewHolder.ibNext.setVisibility(TextUtils.isEmpty(nextTermId) ? View.INVISIBLE : View.VISIBLE);
        viewHolder.ibPrevious.setVisibility(TextUtils.isEmpty(previousTermId) ? View.INVISIBLE : View.VISIBLE);
        setListAdapter(new GradesListAdapter(this, grades));
        dismissLoading();
    }

    private void disableTermNavigations() {
        viewHolder.ibPrevious.setVisibility(View.INVISIBLE);
        viewHolder.ibNext.setVisibility(View.INVISIBLE);
    }

    /**
     * Only opens login when the profile is not logged in. The result comes back through
     * onActivityResult with REQUEST_CODE_LOGIN.
     */
    private void startLoginActivity() {
        if (!CarletonApplication.getProfile().isLogin()) {
            startActivityForResult(new Intent(this, LoginActivity.class), LoginActivity.REQUEST_CODE_LOGIN);
        }
    }

    /**
     * Order matters: the session is cleared before startLoginActivity checks isLogin, so login
     * opens. A successful login then reloads through onActivityResult.
     */
    private void logout() {
        CarletonApplication.getProfile().logout(getApplicationContext());
        Toast.makeText(this, R.string.ERROR_AUTHENTICATION_FAILED, Toast.LENGTH_LONG).show();
        dismissLoading();
        startLoginActivity();
    }

    /**
     * Does nothing when no dialog exists or it is already closed.
     */
    private void dismissLoading() {
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
    }

    /**
     * The instance initializer runs at construction, so the holder must be created only after the
     * layout is set.
     */
    private class ViewHolder {
        private final ImageButton ibPrevious;
        private final ImageButton ibNext;
        private final TextView tvTitle;

        {
            ibPrevious = findViewById(R.id.previous_button);
            ibNext = findViewById(R.id.next_button);
            tvTitle = findViewById(R.id.grade_list_screen_label);
        }


    }

}
