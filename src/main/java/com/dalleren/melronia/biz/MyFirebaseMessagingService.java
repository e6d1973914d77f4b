/*
 * Turns incoming Firebase Cloud Messages into one status-bar notification. onMessageReceived scans
 * the data payload for an action key whose value is "update". Only when a notification payload is
 * present does it pass that payload's body and the flag to sendNotification. The flag decides
 * whether tapping opens the store listing for this package or the main screen. Every notification
 * uses ID 0, so a new one replaces the last.
 */
package com.dalleren.melronia.biz;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import com.dalleren.melronia.MainActivity;
import com.dalleren.melronia.R;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

public class MyFirebaseMessagingService extends FirebaseMessagingService {

    /**
     * Builds the tap target from upgrade and posts messageBody under the app name. Big-text style
     * keeps a long body from being cut to one line.
     */
    private void sendNotification(String messageBody, boolean upgrade) {

        Log.d("MyFirebaseMsgService", "Update: " + upgrade);

        PendingIntent pendingIntent;
        // Update messages point to the store details page through a market URI built from
        // getPackageName(). FLAG_UPDATE_CURRENT keeps the intent data current if a matching
        // PendingIntent already exists.
        if (upgrade) {
            Intent i = new Intent(Intent.ACTION_VIEW);
            i.setData(Uri.parse("market://details?id=" + getPackageName()));
            pendingIntent = PendingIntent.getActivity(this, 0, i, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
        } else {
            // CLEAR_TOP brings an existing MainActivity forward instead of stacking another one.
            // FLAG_ONE_SHOT lets this PendingIntent fire only once.
            Intent intent = new Intent(this, MainActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            pendingIntent = PendingIntent.getActivity(this, 0 /* Request code */, intent,
                    PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_ONE_SHOT);
        }

        Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        // Same channel as the reminders, created by NotificationHelper (API 26+ drops a notification without one)
        NotificationHelper.createNotificationChannel2(this);
        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this, "TV_shows_reminder")
                .setSmallIcon(R.drawable.push_icon).setContentTitle(AppInfo.getAppName())
                .setContentText(messageBody)
                .setAutoCancel(false)
                .setSound(defaultSoundUri)
                .setStyle(new NotificationCompat.BigTextStyle().bigText(messageBody))
                .setContentIntent(pendingIntent);

        // The fixed ID of 0 means each message overwrites the notification already shown rather
        // than adding another.
        NotificationManager notificationManager =
                (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        //noinspection ConstantConditions
        notificationManager.notify(0 /* ID of notification */, notificationBuilder.build());
    }

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {

        // Aggiornamento da market
        boolean upgrade = false;

        Log.d("MyFirebaseMsgService", "From: " + remoteMessage.getFrom());

        // Check if message contains a data payload.
        if (remoteMessage.getData().size() > 0) {
            // Both the key and the value are matched ignoring case, so "Action" = "UPDATE" also
            // sets upgrade. Other keys are only logged.
            for (String key : remoteMessage.getData().keySet()) {
                Object value = remoteMessage.getData().get(key);
                Log.d("MyFirebaseMsgService", "Message data payload Key: " + key + " Value: " + value);
                if (key.equalsIgnoreCase("action") && value.toString().equalsIgnoreCase("update")) {
                    upgrade = true;
                }
            }
        }

        // Check if message contains a notification payload.
        if (remoteMessage.getNotification() != null) {
            // A message with only a data payload stops before this point and shows nothing.
            Log.d("MyFirebaseMsgService", "Message Notification Body: " + remoteMessage.getNotification().getBody());
            sendNotification(remoteMessage.getNotification().getBody(), upgrade);
        }
    }

    // token change
    @Override
    public void onNewToken(String s) {
        // The new token is only logged; nothing here sends it anywhere.
        super.onNewToken(s);
        Log.e("Refreshed token:", s);
    }

}
