/*
 * Receives Firebase Cloud Messaging callbacks. A refreshed registration token re-registers the
 * device with the server, and each incoming message is posted as a system notification that opens
 * the home screen. onNewToken always runs the general push signup, and runs the grade
 * authorization only when the profile is logged in; both finish asynchronously inside
 * PushNotification. sendNotification reads the title and body from the message's data map and
 * passes them to HomeActivity as intent extras.
 */
package com.dorrerex.carleton.notifications;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.provider.Settings;

import androidx.core.app.NotificationCompat;

import com.dorrerex.carleton.CarletonApplication;
import com.dorrerex.carleton.R;
import com.dorrerex.carleton.home.HomeActivity;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

/**
 * Listener service for firebase push notifications.
 * Displays received messages as notifications and re-registers the device on token refresh.
 */
public class FirebaseListenerService extends FirebaseMessagingService {

    /**
     * These keys are looked up in the message data map and are also used as the extra names on the
     * intent sent to HomeActivity.
     */
    private static final String MESSAGE_KEY = "message_body";
    private static final String TITLE_KEY = "message_title";

    /**
     * The id is fixed, so each new message replaces the notification already shown instead of
     * adding another.
     */
    private static final int NOTIFICATION_ID = 1;
    private static final int INTENT_REQUEST_CODE = 0;


    @Override
    public void onNewToken(String newToken) {
        super.onNewToken(newToken);

        PushNotification.signupPushNotifications();
        if (CarletonApplication.getProfile().isLogin()) {
            PushNotification.authorizeGradeNotifications();
        }
    }

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        super.onMessageReceived(remoteMessage);

        sendNotification(remoteMessage);
    }

    private void sendNotification(RemoteMessage remoteMessage) {
        // A key that is absent from the data map gives null here, and the null is passed on
        // unchanged to the extras and the notification text.
        String title = remoteMessage.getData().get(TITLE_KEY);
        String message = remoteMessage.getData().get(MESSAGE_KEY);

        Intent intent = new Intent(CarletonApplication.getInstance(), HomeActivity.class);
        // CLEAR_TOP with SINGLE_TOP brings an existing HomeActivity to the front and closes the
        // activities above it. The intent is delivered to that instance instead of creating a new
        // one.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        intent.putExtra(TITLE_KEY, title);
        intent.putExtra(MESSAGE_KEY, message);
        // The request code is constant and FLAG_UPDATE_CURRENT is set, so one PendingIntent is
        // reused and its extras are overwritten with the latest title and message.
        PendingIntent pendingIntent = PendingIntent.getActivity(CarletonApplication.getInstance(), INTENT_REQUEST_CODE, intent, PendingIntent.FLAG_UPDATE_CURRENT);

        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this, CarletonApplication.CARLETON_NOTIFICATION_CHANNEL)
                .setAutoCancel(true)
                .setSmallIcon(R.mipmap.ic_launcher)
                .setContentTitle(title).setContentText(message)
                .setStyle(new NotificationCompat.BigTextStyle().bigText(message))
                .setSound(Settings.System.DEFAULT_NOTIFICATION_URI)
                .setContentIntent(pendingIntent);

        NotificationManager notificationManager = (NotificationManager) getSystemService(
                Context.NOTIFICATION_SERVICE);
        notificationManager.notify(NOTIFICATION_ID, notificationBuilder.build());
    }

}
