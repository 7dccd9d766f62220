package com.dorrerex.carleton.activity;

import android.content.Intent;
import android.os.Bundle;
import android.widget.ProgressBar;

import androidx.appcompat.app.AppCompatActivity;

import com.dorrerex.carleton.AnalyticsConstant;
import com.dorrerex.carleton.CarletonApplication;
import com.dorrerex.carleton.R;
import com.dorrerex.carleton.network.NetworkInstance;
import com.dorrerex.carleton.utils.ConnectionHelper;
import com.pi.general.SimpleDialogFragment;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.schedulers.Schedulers;

/**
 * This class redirects the user to the teacher evaluations webpage as long as the user has access
 * to network. It will redirect not logged user to {@link LoginActivity} to fetch their credentials before launching
 * the teacher evaluations webpage.
 */
public class TeacherEvaluationsActivity extends AppCompatActivity
{
   public static final int REQUEST_CODE_LOGIN = 0;

   protected ProgressBar pbProgressBar;
   /**
    * Cleared in onDestroy, so a pending key request cannot start the web page after this screen is
    * gone.
    */
   private CompositeDisposable onDestroyDisposable;

   @Override
   protected void onCreate(Bundle savedInstanceState)
   {
      super.onCreate(savedInstanceState);
      setContentView(R.layout.activity_teaching_evaluations);
      pbProgressBar = findViewById(R.id.ate_progress_bar);
      onDestroyDisposable = new CompositeDisposable();
      CarletonApplication.trackScreen(this, AnalyticsConstant.SCREEN_TEACHER_EVALUATIONS);
      checkNetworkAvailability();
   }

   @Override
   protected void onActivityResult(int requestCode, int resultCode, Intent data)
   {
      super.onActivityResult(requestCode, resultCode, data);
      switch (requestCode)
      {
         // A failed or cancelled login, or any other request code, closes this screen.
         case LoginActivity.REQUEST_CODE_LOGIN:
            if (resultCode == RESULT_OK)
            {
               getTeacherEvaluationKey();
            }
            else
            {
               finish();
            }
            break;
         default:
            finish();
            break;
      }
   }

   @Override
   protected void onDestroy()
   {
      super.onDestroy();
      // Disposes any request still in flight.
      onDestroyDisposable.clear();
   }

   /**
    * Check the network availability and shows a error alert to the user if not
    */
   private void checkNetworkAvailability()
   {
      // Without a network, only the error dialog is shown. Cancelling it closes the screen.
      if(ConnectionHelper.isNetworkAvailable(this))
      {
         // Users who are not logged in go through LoginActivity first. The key is then fetched
         // from onActivityResult.
         if (!CarletonApplication.getProfile().isLogin())
         {
            Intent intent = new Intent(this, LoginActivity.class);
            startActivityForResult(intent, LoginActivity.REQUEST_CODE_LOGIN);
         }
         else
         {
            getTeacherEvaluationKey();
         }
      }
      else
         showUnavailableNetworkMessage();
   }

   /**
    * Shows a error alert to the user
    */
   private void showUnavailableNetworkMessage()
   {
      SimpleDialogFragment errorDialog = new SimpleDialogFragment();
      errorDialog.getDialogBuilder(this)
            .setOnCancelListener(dialog -> finish())
            .setMessage(getString(R.string.network_error_message));

      errorDialog.show(getSupportFragmentManager(), "UNAVAILABLE_NETWORK");
   }

   /**
    * Retrieves the teacher evaluation unique key to call the api
    */
   private void getTeacherEvaluationKey()
   {
      // The request runs on the io scheduler and the result comes back on the main thread, where
      // the next activity is started. On error, this screen stays open.
      onDestroyDisposable.add(NetworkInstance.CARLETON_API.getTeacherEvaluationKey(
            CarletonApplication.getProfile().getNsid(),
            CarletonApplication.getProfile().getToken())
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(
                  response -> goToTeacherEvaluations(response.key),
                  throwable -> NetworkInstance.handleError(this, throwable)
            ));
   }

   /**
    * Opens the teacher evaluation webapp using the key to login
    * @param teacherEvaluationKey key to log in the webapp
    */
   private void goToTeacherEvaluations(String teacherEvaluationKey)
   {
      Intent intent = new Intent(this, SimpleWebViewActivity.class);
      String url = "https://evaluations.campus.example/tevaluation-m.te?teacherevaluationkey="
            + teacherEvaluationKey + "&userid=" + CarletonApplication.getProfile().getNsid();
      intent.putExtra("com.dorrerex.carleton.url", url);
      startActivity(intent);
      // Finishing here means Back from the evaluations page skips this progress screen.
      finish();
   }
}
