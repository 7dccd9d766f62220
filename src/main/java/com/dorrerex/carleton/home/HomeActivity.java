/*
 * Hosts four tab fragments in a content container and switches between them when a tab view is
 * tapped. Back presses go first to the shown fragment. A notification's title and message extras
 * open either a web page or a dialog; the payload is checked on each resume and on a new intent,
 * and is handled once because the message extra is removed afterwards. On each resume while
 * online, it fetches a document whose body sets the static TEACHER_EVALUATION_MODE flag. Fragments
 * can return to Home through getBackToHomeTab.
 */
package com.dorrerex.carleton.home;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import com.dorrerex.carleton.R;
import com.dorrerex.carleton.activity.SimpleWebViewActivity;
import com.dorrerex.carleton.home.tabs.academics.AcademicsFragment;
import com.dorrerex.carleton.home.tabs.campus.CampusFragment;
import com.dorrerex.carleton.home.tabs.home.HomeFragment;
import com.dorrerex.carleton.home.tabs.safety.SafetyFragment;
import com.dorrerex.carleton.network.NetworkInstance;
import com.dorrerex.carleton.utils.ConnectionHelper;

import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.schedulers.Schedulers;

import java.net.URI;
import java.net.URISyntaxException;
import java.util.concurrent.CancellationException;

public class HomeActivity extends AppCompatActivity implements BackToHomeTabDelegate {

    /**
     * Static and mutable, shared across the process; it starts false and changes only when a fetch
     * succeeds.
     */
    public static boolean TEACHER_EVALUATION_MODE = false;
    /**
     * Only the message key starts handling; the title is read just for the dialog.
     */
    public static final String EXTRA_NOTIFICATION_TITLE = "message_title";
    public static final String EXTRA_NOTIFICATION_MESSAGE = "message_body";
    private ViewModel viewModel;
    private CompositeDisposable onDestroyDisposable;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home);
        this.onDestroyDisposable = new CompositeDisposable();
        // Built after setContentView because its constructor looks up the tab views.
        this.viewModel = new ViewModel();
        this.initClicks();
        // After recreation, a restored HomeFragment is kept, while a restored fragment of another
        // class is replaced by Home.
        this.navigateTo(viewModel.tabHome, new HomeFragment());
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, but a payload already handled is gone from the intent, so it is
        // not shown again.
        handleIntent();
        setTeacherEvaluationMode();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        this.onDestroyDisposable.clear();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent must come first because handleIntent reads getIntent(); without it, the new
        // payload would be ignored.
        setIntent(intent);
        handleIntent();
    }

    @Override
    public void onBackPressed() {
        final Fragment content = getSupportFragmentManager().findFragmentById(R.id.content);
        boolean shouldPropagate = true;
        if (content instanceof BackConsumer) {
            final BackConsumer consumer = (BackConsumer) content;
            if (consumer.onBackPressed()) {
                shouldPropagate = false;
            }
        }
        if (shouldPropagate) {
            super.onBackPressed();
        }
    }

    private void initClicks() {
        viewModel.tabHome.setOnClickListener((v) -> navigateTo(v, new HomeFragment()));
        viewModel.tabCampus.setOnClickListener((v) -> navigateTo(v, new CampusFragment()));
        viewModel.tabAcademics.setOnClickListener((v) -> navigateTo(v, new AcademicsFragment()));
        viewModel.tabSafety.setOnClickListener((v) -> navigateTo(v, new SafetyFragment()));
    }

    /**
     * The tab is always marked as selected, but the fragment is replaced only when its class
     * differs, so tapping the current tab keeps its state. commitAllowingStateLoss lets the switch
     * happen after state is saved, though it may then be lost on restore.
     */
    private void navigateTo(@NonNull View tabView, @NonNull Fragment fragment) {
        this.viewModel.setTabSelected(tabView);
        final Fragment currentFragment = getSupportFragmentManager().findFragmentById(R.id.content);
        if (currentFragment == null || !currentFragment.getClass().equals(fragment.getClass())) {
            getSupportFragmentManager().beginTransaction()
                .replace(R.id.content, fragment)
                .commitAllowingStateLoss();
        }
    }

    /**
     * Removing the extra stops a later resume with the same intent from showing the payload again.
     * A title without a message is ignored.
     */
    private void handleIntent() {
        final Intent intent = getIntent();
        if (intent.hasExtra(EXTRA_NOTIFICATION_MESSAGE)) {
            handleNotificationPayload(intent);
            intent.removeExtra(EXTRA_NOTIFICATION_MESSAGE);
        }
    }

    private void handleNotificationPayload(Intent intent) {
        final String title = intent.getStringExtra(EXTRA_NOTIFICATION_TITLE);
        final String message = intent.getStringExtra(EXTRA_NOTIFICATION_MESSAGE);
        try {
            // A message that java.net.URI parses as an absolute address, with a scheme, opens in
            // the web view. Plain text, even a single word, and a null message (which throws
            // NullPointerException) land in the dialog.
            URI uri = new URI(message);
            // Example: "hello world" fails inside the constructor because of the space, while
            // "hello" parses but has no scheme, so this throw sends it to the dialog.
            if (!uri.isAbsolute()) throw new URISyntaxException(message, "not an address");
            launchWebView(uri);
        } catch (URISyntaxException | NullPointerException x) {
            new AlertDialog.Builder(this)
                    .setTitle(title)
                    .setMessage(message)
                    .setPositiveButton(android.R.string.ok, null)
                    .show();
        }
    }

    private void launchWebView(URI uri) {
        final Intent webIntent = new Intent(this, SimpleWebViewActivity.class);
        webIntent.putExtra("com.dorrerex.carleton.url", uri.toString());
        startActivity(webIntent);
    }

    @Override
    public void getBackToHomeTab() {
        navigateTo(viewModel.tabHome, new HomeFragment());
    }

    /**
     * Each resume while online adds a new subscription. A CancellationException becomes a Single
     * that never emits, so it reaches neither callback. Other errors go to
     * NetworkInstance.handleError, and the flag keeps its last value.
     */
    public void setTeacherEvaluationMode() {     
        if(ConnectionHelper.isNetworkAvailable(this)) {
            onDestroyDisposable.add(NetworkInstance.CARLETON_DOCUMENTS_API.getTeacherEvaluationMode()
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .onErrorResumeNext((error) -> {
                        if (error instanceof CancellationException) {
                            return Single.never();
                        } else {
                            return Single.error(error);
                        }
                    })
                    .subscribe((responseBody) -> {
                        // This is a substring test, so a body containing "untrue" also sets the
                        // flag to true.
                        TEACHER_EVALUATION_MODE = responseBody.string().contains("true");
                    }, (error) -> NetworkInstance.handleError(HomeActivity.this, error)));
        }
    }

    /**
     * Holds the four tab views; setTabSelected clears all of them and then selects only the view
     * it is given.
     */
    private class ViewModel {
        private final View tabHome;
        private final View tabCampus;
        private final View tabAcademics;
        private final View tabSafety;

        private ViewModel() {
            tabHome = findViewById(R.id.tab_home);
            tabCampus = findViewById(R.id.tab_campus);
            tabAcademics = findViewById(R.id.tab_academics);
            tabSafety = findViewById(R.id.tab_safety);
        }

        private void setTabSelected(View view) {
            tabHome.setSelected(false);
            tabCampus.setSelected(false);
            tabAcademics.setSelected(false);
            tabSafety.setSelected(false);
            view.setSelected(true);
        }

    }
}
