/*
 * Chooses one of three paths when created: a network error dialog, the login screen, or building
 * the campus card address. The address comes from three requests: the timestamp endpoint's URL is
 * fetched, then the timestamp from that URL, and this pair is combined with the separately fetched
 * login URL. The result opens in SimpleWebViewActivity and this screen finishes. All requests are
 * held in one CompositeDisposable that onDestroy clears, so answers arriving after the screen is
 * gone are dropped.
 */
package com.dorrerex.carleton.activity;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.dorrerex.carleton.AnalyticsConstant;
import com.dorrerex.carleton.CarletonApplication;
import com.dorrerex.carleton.R;
import com.dorrerex.carleton.network.NetworkInstance;
import com.dorrerex.carleton.utils.ConnectionHelper;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;

/**
 * Opens the campus card page, logged in through the central API: the login server's address and
 * the server's time are fetched first. Users who are not logged in go through LoginActivity.
 */
public class CampusCardActivity extends AppCompatActivity
{
   /**
    * Created in onCreate before any request is added; cleared in onDestroy, which disposes any
    * request still pending.
    */
   private CompositeDisposable onDestroyDisposable;

   @Override
   protected void onCreate(Bundle savedInstanceState)
   {
      super.onCreate(savedInstanceState);
      setContentView(R.layout.activity_teaching_evaluations);
      onDestroyDisposable = new CompositeDisposable();
      CarletonApplication.trackScreen(this, AnalyticsConstant.SCREEN_CAMPUS_CARD);

      // Without a network no request is made, and cancelling the dialog by back or an outside tap
      // closes the screen.
      if (!ConnectionHelper.isNetworkAvailable(this))
         new AlertDialog.Builder(this)
            .setOnCancelListener(dialog -> finish())
            .setMessage(getString(R.string.network_error_message))
            .show();
      else if (!CarletonApplication.getProfile().isLogin())
         startActivityForResult(new Intent(this, LoginActivity.class), LoginActivity.REQUEST_CODE_LOGIN);
      else
         openCampusCard();
   }

   @Override
   protected void onActivityResult(int requestCode, int resultCode, Intent data)
   {
      super.onActivityResult(requestCode, resultCode, data);
      // Any other outcome, such as a cancelled login or a different request code, closes the
      // screen instead of leaving it empty.
      if (requestCode == LoginActivity.REQUEST_CODE_LOGIN && resultCode == RESULT_OK)
         openCampusCard();
      else
         finish();
   }

   @Override
   protected void onDestroy()
   {
      super.onDestroy();
      onDestroyDisposable.clear();
   }

   private void openCampusCard()
   {
      // Each response body is trimmed so trailing whitespace doesn't land inside the query. For
      // example, login URL "L", nsid "abc" and timestamp "T" give "L?userid=abc&timestamp=T".
      // zipWith emits only once both the timestamp chain and the login URL have answered, and a
      // failure in any of the three goes to NetworkInstance.handleError.
      onDestroyDisposable.add(NetworkInstance.CARLETON_CENTRAL_API.getServerTimestampUrl()
            .flatMap(timestampUrl -> NetworkInstance.CARLETON_CENTRAL_API.getServerTimestamp(timestampUrl.string().trim()))
            .zipWith(NetworkInstance.CARLETON_CENTRAL_API.getCampusCardLoginUrl(),
               (timestamp, loginUrl) -> loginUrl.string().trim() + "?userid="
                  + CarletonApplication.getProfile().getNsid() + "&timestamp=" + timestamp.string().trim())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(url -> {
               // Runs on the main thread because of observeOn, as starting an activity needs.
               Intent intent = new Intent(this, SimpleWebViewActivity.class);
               intent.putExtra("com.dorrerex.carleton.url", url);
               startActivity(intent);
               // Removes this screen from the back stack, so back from the web page skips it.
               finish();
            }, throwable -> NetworkInstance.handleError(this, throwable)));
   }
}
