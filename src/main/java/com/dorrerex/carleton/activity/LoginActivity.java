/*
 * Logs out the stored profile, then loads the login page in a JavaScript-enabled WebView. Each
 * time a page on the login page's scheme and host finishes loading, injected JavaScript passes
 * three element values to the bridge object registered as "profile". The bridge checks the current
 * page again, stores the values in the profile, returns RESULT_OK, finishes, and authorizes grade
 * notifications. currentPageUrl is written by the WebView client and read by the bridge, which the
 * WebView calls on a different thread than the UI thread; that is why it is volatile.
 */
package com.dorrerex.carleton.activity;

import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;

import androidx.appcompat.app.AppCompatActivity;

import com.dorrerex.carleton.AnalyticsConstant;
import com.dorrerex.carleton.CarletonApplication;
import com.dorrerex.carleton.R;
import com.dorrerex.carleton.notifications.PushNotification;

/**
 * This class shows the login page in an embedded WebView. It reads the user's credentials from
 * the page and returns back to the activity that requested it.
 */
public class LoginActivity extends AppCompatActivity
{
   /**
    * Callers pass this to startActivityForResult and compare it in onActivityResult.
    */
   public static final int REQUEST_CODE_LOGIN = 0;

   private static final String LOGIN_URL = "https://mobile.campus.example:8443/iPhone/login.jsp";

   private WebView browser;

   private volatile String currentPageUrl;

   private View progressSpinner;

   @Override
   protected void onCreate(Bundle savedInstanceState)
   {
      super.onCreate(savedInstanceState);
      // Window features must be requested before setContentView.
      getWindow().requestFeature(Window.FEATURE_PROGRESS);

      // Clears the old credentials first, so leaving without logging in leaves the user logged
      // out.
      CarletonApplication.getProfile().logout(this);

      CarletonApplication.trackScreen(this, AnalyticsConstant.SCREEN_LOGIN);
      setContentView(R.layout.activity_login);

      progressSpinner = findViewById(R.id.webpage_activity);

      setUpBackToHomeButton();

      setUpBrowser();
   }

   private void setUpBackToHomeButton()
   {
      ImageButton backToHomeButton = findViewById(R.id.back_to_home_tab_button);

      backToHomeButton.setOnClickListener(new View.OnClickListener()
      {
         @Override
         public void onClick(View view)
         {
            // Finishing without setResult returns RESULT_CANCELED, which callers treat as a failed
            // login.
            finish();
         }
      });
   }

   private void setUpBrowser()
   {
      browser = findViewById(R.id.simple_webview);
      browser.getSettings().setJavaScriptEnabled(true);
      browser.getSettings().setBuiltInZoomControls(true);

      // The name must match the window.profile object that executeJS calls.
      browser.addJavascriptInterface(new JavaScriptInterface(), "profile");

      browser.setWebViewClient(new WebViewClient()
      {
         @Override
         public void onPageStarted(WebView view, String url, Bitmap favicon)
         {
            currentPageUrl = url;
            progressSpinner.setVisibility(View.VISIBLE);
         }

         @Override
         public void onPageFinished(WebView view, String url)
         {
            currentPageUrl = url;
            progressSpinner.setVisibility(View.GONE);
            if (isLoginSite(url))
               executeJS();
         }

      });

      browser.loadUrl(LOGIN_URL);
   }

   private static boolean isLoginSite(String url)
   {
      if (url == null)
         return false;
      Uri loginUri = Uri.parse(LOGIN_URL);
      Uri uri = Uri.parse(url);
      // Only scheme and host are compared, so a page on the same host with another port or path
      // also counts as the login site.
      return loginUri.getScheme().equalsIgnoreCase(uri.getScheme())
         && loginUri.getHost().equalsIgnoreCase(uri.getHost());
   }

   /**
    * Calls the JS function in the WebView to fetch the user's credentials and return back.
    */
   private void executeJS()
   {
      // Reads the value attribute of the elements with ids userid, key and bannerid; if one is
      // missing, getElementById gives null, the script throws, and setProfile is never called.
      browser.loadUrl("javascript:" + "window." + "profile" + "." + "setProfile"
         + "(document.getElementById('userid').getAttribute('value') , "
         + "document.getElementById('key').getAttribute('value'), "
         + "document.getElementById('bannerid').getAttribute('value')"
         + ");");
   }

   /**
    * This class receives the user's credentials from the login page through a method with the
    * JavascriptInterface annotation.
    */
   class JavaScriptInterface
   {
      @JavascriptInterface
      public void setProfile(String id, String token, String bannerId)
      {
         // The page may have moved on before this call arrives, so the current URL is checked
         // again and calls from other sites are ignored.
         if (!isLoginSite(currentPageUrl))
            return;

         CarletonApplication.getProfile().setNsid(id);
         CarletonApplication.getProfile().setToken(token);
         CarletonApplication.getProfile().setBannerId(bannerId);

         // The result is set before finish so the caller receives RESULT_OK.
         setResult(RESULT_OK);
         finish();
         PushNotification.authorizeGradeNotifications();
      }
   }
}
