/*
 * Runs the emergency-call button. A click shows a confirmation dialog with the number, and
 * confirming places the call and then asks UserLocation for the current position. When
 * receiveLocation is called back, the coordinates are stored and an email with the user id,
 * position and date is posted through the network email API on an IO thread. A failed send is
 * retried once, with emailRetried and the stored coordinates shared between the first send and the
 * retry.
 */
package com.dorrerex.carleton.home.tabs.home;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

import com.dorrerex.carleton.AnalyticsConstant;
import com.dorrerex.carleton.CarletonApplication;
import com.dorrerex.carleton.R;
import com.dorrerex.carleton.location.UserLocation;
import com.dorrerex.carleton.network.NetworkInstance;
import com.dorrerex.carleton.network.postmark.PostmarkBody;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.text.MessageFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import timber.log.Timber;

public class EmergencyCallClickListener implements View.OnClickListener, UserLocation.Callback
{
    /**
     * Shown to the user as the dialog message, while EMERGENCY_PHONE_NUMBER below is the tel: URI
     * that is actually dialled, so the two must be kept in step.
     */
    private static final String PHONE_NUMBER_STRING = "1 (555) 010 0000";
    private static final String EMERGENCY_PHONE_NUMBER = "tel:15550100000";
    private static final String TO_EMAIL = "safety@campus.example";
    private static final String FROM_EMAIL = "feedback@mobileapp.example";
    private static final String SUBJECT = "Emergency call placed";

    private Context context;
    /**
     * Flipped after the first failure so that each listener instance resends at most once.
     */
    private boolean emailRetried = false;

    /**
     * Kept by receiveLocation so that a retried email reuses the same coordinates as the first
     * attempt.
     */
    private double latitude;
    private double longitude;

    public EmergencyCallClickListener(Context context)
    {
        this.context = context;
    }

    @Override
    public void onClick(View v)
    {
        // Only the positive button places the call, and the negative button just dismisses the
        // dialog.
        new AlertDialog.Builder(context)
            .setTitle(context.getString(R.string.emergency_call))
            .setMessage(PHONE_NUMBER_STRING)
            .setPositiveButton(android.R.string.ok, okayClick)
            .setNegativeButton(android.R.string.cancel, (dialog, which) -> dialog.dismiss())
            .create()
            .show();
        // Counted when the dialog opens, whether or not the user goes on to confirm.
        CarletonApplication.trackAction(AnalyticsConstant.ACTION_EMERGENCY_CALL);
    }

    private DialogInterface.OnClickListener okayClick = new DialogInterface.OnClickListener()
    {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            dialog.dismiss();

            // ACTION_CALL needs the CALL_PHONE permission and throws SecurityException without it,
            // so the fallback opens the dialer with the number filled in and the user must press
            // call.
            try {
                Intent intent = new Intent(Intent.ACTION_CALL);
                intent.setData(Uri.parse(EMERGENCY_PHONE_NUMBER));
                context.startActivity(intent);
            }catch(SecurityException e){
                Intent dialIntent = new Intent(Intent.ACTION_DIAL);
                dialIntent.setData(Uri.parse(EMERGENCY_PHONE_NUMBER));
                context.startActivity(dialIntent);
            }
            // Reached on both the call and the dial paths, so the location email is sent even when
            // only the dialer opened.
            UserLocation userLocation = new UserLocation(context, EmergencyCallClickListener.this);
            userLocation.requestCurrentLocation();
        }
    };

    @Override
    public void receiveLocation(double latitude, double longitude)
    {
        this.latitude = latitude;
        this.longitude = longitude;
        // Each location callback sends one email.
        sendEmergencyEmail();
    }

    private void sendEmergencyEmail()
    {
        PostmarkBody postmarkBody = new PostmarkBody();
        postmarkBody.toEmail = TO_EMAIL;
        postmarkBody.fromEmail = FROM_EMAIL;
        postmarkBody.subject = SUBJECT;
        postmarkBody.body = getBody(latitude, longitude);

        // The request runs on the IO scheduler and results come back on the main thread. A success
        // is ignored, while an error triggers the one retry and is then logged.
        NetworkInstance.POSTMARK_API.email(postmarkBody)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(response -> { }, // successful response is ignored
                         e -> {
                             onEmailFail();
                             Timber.e(e);
                });
    }

    private String getBody(double latitude, double longitude)
    {
        // Produces the year, the abbreviated month name and the day, using Canadian locale month
        // names.
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MMM-dd", Locale.CANADA);

        // get profile info, if null, user is not logged in
        String nsid = CarletonApplication.getProfile().getNsid();
        // A null id is replaced by a resource string, so the email is still sent for users who are
        // not logged in.
        if (nsid == null)
            nsid = context.getString(R.string.emergency_call_no_user);

        // The arguments fill the resource pattern's {0} to {3} in order: the user id, latitude,
        // longitude and the formatted current date.
        return MessageFormat.format(context.getString(R.string.emergency_call_email_body),
                                    nsid, latitude, longitude,
                                    dateFormat.format(new Date()));
    }

    /**
     * On the first failure this resends and sets the flag, and any later failure does nothing. The
     * flag is set after the send has been started, which works because the send only subscribes
     * and returns at once.
     */
    public void onEmailFail()
    {
        if (!emailRetried) {
            sendEmergencyEmail();
            emailRetried = true;
        }
    }
}
