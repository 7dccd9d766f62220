/*
 * Keeps the signed-in user's nsid, banner id and token in memory and mirrors them in the "user"
 * shared-preferences file. The constructor loads the saved values, and each setter updates the
 * field and then writes the value back. logout wipes the fields and the file, then requests the
 * learning-system logout and clears WebView cookies on a separate thread.
 */
package com.dorrerex.carleton;

import android.content.Context;
import android.content.SharedPreferences;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;

import com.dorrerex.carleton.network.NetworkInstance;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

public class UserProfile {

  private static final String USER_PROFILE_KEY = "user";
  private static final String BANNER_ID = "banner_id";

  private final SharedPreferences pref;

  private String nsid;
  private String bannerId;
  private String token;

  /**
   * A key that was never saved reads as null, so a fresh install starts logged out.
   */
  public UserProfile(Context context) {
    this.pref = context.getSharedPreferences(USER_PROFILE_KEY, Context.MODE_PRIVATE);
    this.nsid = pref.getString("nsid", null);
    this.token = pref.getString("key", null);
    this.bannerId = pref.getString(BANNER_ID, null);
  }

  public String getNsid() {
    return nsid;
  }

  /**
   * apply() writes to disk asynchronously, but the field changes at once, so getters see the new
   * value right away.
   */
  public void setNsid(String nsid) {
    this.nsid = nsid;
    this.pref.edit().putString("nsid", nsid).apply();
  }

  public String getBannerId() {
    return bannerId;
  }

  public void setBannerId(String bannerId) {
    this.bannerId = bannerId;
    this.pref.edit().putString(BANNER_ID, bannerId).apply();
  }

  public String getToken() {
    return token;
  }

  public void setToken(String token) {
    this.token = token;
    this.pref.edit().putString("key", token).apply();
  }

  /**
   * Login state depends only on the token. A saved nsid with no token still counts as logged out.
   */
  public boolean isLogin() {
    return token != null;
  }

  /**
   * The local state is cleared before the remote logout starts. The user counts as logged out
   * immediately, even if the request later fails.
   */
  public void logout(Context context) {
    nsid = null;
    token = null;
    bannerId = null;
    pref.edit().clear().apply();
    logoutFromCulearns(context);
  }

  // Hits the LMS logout endpoint and clears web cookies on a background thread
  private void logoutFromCulearns(Context context) {
    // Android forbids network calls on the main thread. The cookies are removed even if the
    // request throws, for example offline.
    new Thread(() -> {
      try {
        URL url = new URL(NetworkInstance.baseUrl(AppConsts.CULEARN_LOGOUT_URL));
        HttpURLConnection conn = (HttpURLConnection) url.openConnection();
        // getContent forces the request to be sent and the response to be read; the response body
        // itself is ignored.
        conn.getContent();
        conn.disconnect();
      } catch (IOException e) {
        e.printStackTrace();
      } finally {
        CookieSyncManager.createInstance(context);
        // Removing every WebView cookie also drops any learning-system session held in the app's
        // web pages.
        CookieManager.getInstance().removeAllCookie();
      }
    }).start();
  }

}
