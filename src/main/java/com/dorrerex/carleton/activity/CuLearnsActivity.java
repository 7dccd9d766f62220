/*
 * Shows the course site in the inherited web view and turns links to office documents and PDFs
 * into downloads run by SecureFileDownloadAsyncTask instead of page loads. The one progress dialog
 * is shared by downloadFile and the task's callbacks: progress switches it to determinate, and a
 * failure or finish dismisses it. Cancelling the dialog cancels the running task. When a page
 * finishes on the site's home page, LoginActivity is started, and any result other than OK closes
 * this screen. A finished file is served through a FileProvider to an outside viewer, with a toast
 * as fallback when no app can open it.
 */
package com.dorrerex.carleton.activity;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.webkit.CookieSyncManager;
import android.webkit.MimeTypeMap;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import com.dorrerex.carleton.R;
import com.dorrerex.carleton.asynctask.SecureFileDownloadAsyncTask;

import java.io.File;

import timber.log.Timber;

/**
 * Activity that displays the course site in a {@link SimpleWebViewActivity} and downloads files in
 * PPT, PPTX, DOC, DOCX, XLS, XLSX and PDF
 *
 */
public class CuLearnsActivity extends SimpleWebViewActivity implements
   SecureFileDownloadAsyncTask.SecureFileDownloadAsyncTaskCallback
{
   /**
    * Matched as a lowercase suffix of the whole URL, so "Notes.PDF" matches, but "a.pdf?x=1" ends
    * in "=1" and loads as a normal page.
    */
   private static final String[] sAllowedFileExtensions = { "ppt", "pptx", "doc", "docx", "xls", "xlsx",
      "pdf" };

   private ProgressDialog mDownloadProgressDialog;

   @Override
   protected void onCreate(Bundle savedInstanceState)
   {
      super.onCreate(savedInstanceState);
      // Must exist before CookieSyncManager.getInstance is called in onPageFinished.
      CookieSyncManager.createInstance(this);

      webview.setWebViewClient(new WebViewClient()
      {
         @Override
         public boolean shouldOverrideUrlLoading(WebView view, String requestUrl)
         {
            boolean isDownloadLink = false;
            for (String extension : sAllowedFileExtensions)
            {
               if (requestUrl.toLowerCase().endsWith("." + extension))
               {
                  isDownloadLink = true;
                  break;
               }
            }
            if (isDownloadLink)
            {
               downloadFile(requestUrl);
               // Returning true tells the WebView the URL is handled here, so it does not
               // navigate; false lets it load the page.
               return true;
            }
            else
               return false;
         }

         @Override
         public void onReceivedError(WebView view, int errorCode, String description, String failingUrl)
         {
            Toast.makeText(CuLearnsActivity.this, description, Toast.LENGTH_SHORT).show();
         }

         @Override
         public void onPageStarted(WebView view, String url, Bitmap favicon)
         {
            super.onPageStarted(view, url, favicon);
            // The spinner is inherited from SimpleWebViewActivity; it is hidden again in
            // onPageFinished.
            webLoadingProgress.setVisibility(View.VISIBLE);
         }

         @Override
         public void onPageFinished(WebView view, String url)
         {
            webLoadingProgress.setVisibility(View.INVISIBLE);

            // reaching the site's home page sends the user to the login screen
            if (url.equals("https://www.campus.example/lms/"))
            {
               Intent intent = new Intent(CuLearnsActivity.this, LoginActivity.class);
               startActivityForResult(intent, LoginActivity.REQUEST_CODE_LOGIN);
            }

            // Flushes the session cookies to storage on every finished page, so the login
            // survives.
            CookieSyncManager.getInstance().sync();
         }

      });
   }

   private void downloadFile(String url)
   {
      // One new task per download; it is final so the cancel listener below can reach it.
      final SecureFileDownloadAsyncTask task = new SecureFileDownloadAsyncTask(this);

      String message = getString(R.string.download_progress_dialog_message,
         SecureFileDownloadAsyncTask.getFilename(url));

      // Shown as indeterminate and cancelable; the field is overwritten on each download, so
      // callbacks only reach the latest dialog.
      mDownloadProgressDialog = ProgressDialog.show(this,
         getString(R.string.download_progress_dialog_title), message, true, true,
         new DialogInterface.OnCancelListener()
         {
            @Override
            public void onCancel(DialogInterface dialog)
            {
               task.cancel(true);
            }
         });

      task.execute(url);
   }

   @Override
   protected void onActivityResult(int requestCode, int resultCode, Intent data)
   {
      super.onActivityResult(requestCode, resultCode, data);
      // Any request code other than the login one also closes the activity.
      switch (requestCode)
      {
         case LoginActivity.REQUEST_CODE_LOGIN:
            if (resultCode == RESULT_OK)
            {
               //all good to go
            }
            else
            {
               // A cancelled login also ends up here, because LoginActivity's back button finishes
               // without setting a result.
               finish();
            }
            break;
         default:
            finish();
            break;
      }
   }

   /**
    * Reloads the page every time the activity starts.
    */
   @Override
   protected void onStart()
   {
      super.onStart();
      // url is inherited; reloading in onStart also refreshes the page after returning from
      // LoginActivity.
      webview.loadUrl(url);
   }

   /*
    * The following are the callbacks related to the Asynchronous File Downloading
    */

   @Override
   public void fileDownloadAsyncTaskDownloadProgress(int progress)
   {
      if (mDownloadProgressDialog != null)
      {
         // The first progress report switches the dialog from a spinner to a determinate bar.
         mDownloadProgressDialog.setIndeterminate(false);
         mDownloadProgressDialog.setProgress(progress);
      }
   }

   @Override
   public void fileDownloadAsyncTaskSaveFailed()
   {
      // Relies on downloadFile having created the dialog before the task was started.
      mDownloadProgressDialog.dismiss();

      String title = getString(R.string.download_progress_failed_title);
      String message = getString(R.string.download_progress_failed_message);
      new AlertDialog.Builder(this).setTitle(title).setMessage(message)
         .setNeutralButton(android.R.string.ok, null).show();
   }

   @Override
   public void fileDownloadAsyncTaskFinished(File downloadedFile)
   {
      if (mDownloadProgressDialog != null)
         mDownloadProgressDialog.dismiss();

      // The authority must match a FileProvider declared in the manifest, or getUriForFile throws
      // IllegalArgumentException.
      Uri uriForServing = FileProvider
         .getUriForFile(this, "com.pi.fileprovider", downloadedFile);

      // use the intent provided so that the user can use a 3rd party app to open the file
      String extension = MimeTypeMap.getFileExtensionFromUrl(uriForServing.toString());
      // Returns null for an extension the platform does not know, and the intent is then sent with
      // no type.
      String mimetype = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);

      Intent intent = new Intent(Intent.ACTION_VIEW);
      // Lets the receiving app read the content URI without any storage permission of its own.
      intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
      intent.setDataAndType(uriForServing, mimetype);

      try
      {
         startActivity(intent);
      }
      catch (ActivityNotFoundException e)
      {
         // No installed app handles the type, so the user is only told the file's name.
         Timber.e(e);
         String message = getString(R.string.download_finished, downloadedFile.getName());
         Toast.makeText(this, message, Toast.LENGTH_LONG).show();
      }
   }
}
