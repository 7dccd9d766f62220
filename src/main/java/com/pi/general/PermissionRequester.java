package com.pi.general;

import android.app.Activity;
import android.content.pm.PackageManager;

import androidx.appcompat.app.AlertDialog;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

/**
 * Asks for a set of runtime permissions on behalf of an activity or a fragment. The answer comes
 * back to that activity's or fragment's onRequestPermissionsResult.
 */
public class PermissionRequester {

    public static final int REQUEST_CODE_PERMISSIONS = 100;

    private final Activity activity;
    private final Fragment fragment;
    private final String[] permissions;

    public PermissionRequester(Activity activity, String[] permissions) {
        this.activity = activity;
        this.fragment = null;
        this.permissions = permissions;
    }

    public PermissionRequester(Fragment fragment, String[] permissions) {
        this.activity = fragment.requireActivity();
        this.fragment = fragment;
        this.permissions = permissions;
    }

    /**
     * True when any of the permissions was denied before and is not yet granted.
     */
    public boolean shouldShowPermissionRationales() {
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED
                    && ActivityCompat.shouldShowRequestPermissionRationale(activity, permission))
                return true;
        }
        return false;
    }

    /**
     * Explains why the permissions are needed; OK then asks for them.
     */
    public void showRationalDialog(String title, String message) {
        new AlertDialog.Builder(activity)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton(android.R.string.ok, (dialog, which) -> requestPermissions())
                .show();
    }

    public void requestPermissions() {
        if (fragment != null)
            fragment.requestPermissions(permissions, REQUEST_CODE_PERMISSIONS);
        else
            ActivityCompat.requestPermissions(activity, permissions, REQUEST_CODE_PERMISSIONS);
    }
}
