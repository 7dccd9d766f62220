/*
 * Loads the address from the intent extra into a WebView with JavaScript and built-in zoom
 * controls enabled. A WebViewClient shows the loading view when each page starts and hides it when
 * the page finishes, so redirects and followed links show it again. The back button simply
 * finishes the activity.
 */
package com.dorrerex.carleton.activity;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.appcompat.app.AppCompatActivity;

import com.dorrerex.carleton.R;

/**
 * Shows the page whose address is in the "com.dorrerex.carleton.url" extra, with a spinner while it
 * loads.
 */
public class SimpleWebViewActivity extends AppCompatActivity
{
   protected WebView webview;
   protected View webLoadingProgress;
   protected String url;

   @Override
   protected void onCreate(Bundle savedInstanceState)
   {
      super.onCreate(savedInstanceState);
      setContentView(R.layout.activity_login);
      // Null when the extra is absent; nothing here checks for that before loadUrl.
      url = getIntent().getStringExtra("com.dorrerex.carleton.url");
      webLoadingProgress = findViewById(R.id.webpage_activity);
      findViewById(R.id.back_to_home_tab_button).setOnClickListener(view -> finish());

      webview = findViewById(R.id.simple_webview);
      webview.getSettings().setJavaScriptEnabled(true);
      webview.getSettings().setBuiltInZoomControls(true);
      // Having a client set keeps followed links inside this WebView rather than handing them to a
      // browser.
      webview.setWebViewClient(new WebViewClient()
      {
         @Override
         public void onPageStarted(WebView view, String url, Bitmap favicon)
         {
            webLoadingProgress.setVisibility(View.VISIBLE);
         }

         @Override
         public void onPageFinished(WebView view, String url)
         {
            webLoadingProgress.setVisibility(View.GONE);
         }
      });
      // Called after the client is installed, so the first page's start callback shows the loading
      // view.
      webview.loadUrl(url);
   }
}
