package com.dalleren.melronia.biz;

import android.Manifest;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.AudioAttributes;
import android.media.RingtoneManager;
import android.os.Build;
import android.os.Parcelable;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;
import androidx.core.content.ContextCompat;

import com.dalleren.melronia.NotificationActivity;
import com.dalleren.melronia.R;
import com.dalleren.melronia.entities.ProgrammaTV;

/**
 * Static helpers for the reminder channel and notifications; the channel id string must match
 * between creation and the builder.
 */
public abstract class NotificationHelper {

    /**
     * Creates a notification channel for the app for devices on Android O and above.
     * This is required in order to deliver notifications.
     * @param context to pick up resources and system services
     */
    public static void createNotificationChannel2(Context context) {

        //check if notification channels exist (API 26+)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {

            //prepare variable for resources
            String name;
            String description;

            //prepare the attributes of the new channel
            //name and description of the category
            name = context.getString(R.string.notif_channel_name);
            description = context.getString(R.string.notif_channel_description);
            int importance = NotificationManager.IMPORTANCE_HIGH;

            // The id "TV_shows_reminder" is also used by buildReminderNotification; changing one
            // without the other posts to a channel that was never created.
            NotificationChannel channel = NotificationChannelFactory.createChannel
                    ("TV_shows_reminder", name, importance);
            channel.setDescription(description);

            //other attributes
            channel.enableLights(true);
            channel.setLightColor(Color.RED);
            // Public visibility shows the full reminder content on the lock screen.
            channel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);
            AudioAttributes audioAttributes = new AudioAttributes.Builder()
                    .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
                    .setUsage(AudioAttributes.USAGE_NOTIFICATION)
                    .build();
            // Sound, lights and vibration are fixed when the channel is first registered; later
            // changes here do not alter an existing channel on the device.
            channel.setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION),audioAttributes);
            channel.enableVibration(true);
            channel.setVibrationPattern(new long[]{100, 200, 300, 400, 500, 400, 300, 200, 400});

            //register the channel with the system
            NotificationManager notificationManager = context.getSystemService(NotificationManager.class);
            // Re-registering the same id is allowed, so calling this more than once is harmless.
            notificationManager.createNotificationChannel(channel);
        }
    }

    /**
     * Costruisce il builder della nuova notifica
     *
     * @param context Application context.
     * @param program The TV program to be notified.
     * @return NotificationCompat.Builder pre-filled to show the reminder.
     */
    public static NotificationCompat.Builder buildReminderNotification(Context context, ProgrammaTV program) {
        // Stays empty if the channel lookup throws, so the text still builds as " | start - end".
        String programChannelName = "";

        // Troviamo il canale corrispondente
        try {
            // The channel is looked up by program.getChannelId(), which the loader fills from the
            // "idCanale" field.
            programChannelName = ChannelRepository.getInstance(context).getById(program.getChannelId()).getName();
        } catch (Exception ignore) {
        }

        // Prepara l'orario da mostrare come stringa
        String startTime = GuideUtils.formatTime(program.getStartTime(), context);
        String endTime = GuideUtils.formatTime(program.getEndTime(), context);

        // rinumerazione LCN
        String lcn = "";
        String lcnNumber;
        // When LCN is disabled, the channel name is shown with no number.
        if(RemoteConfigHelper.isLcnEnabled()) {
            try {
                lcn = Integer.toString(ChannelRepository.getInstance(context).getById(program.getChannelId()).getLcn());

                // "9999" indica nessun numero: si usa quello di riserva
                if(lcn.equalsIgnoreCase("9999"))
                    lcn = Integer.toString(ChannelRepository.getInstance(context).getById(program.getChannelId()).getSatCh());

            } catch (Exception ignore) {
            }
            // An empty result comes from a failed lookup; both that and the "9999" marker drop the
            // bracketed number, e.g. lcn 5 gives "Name (5)".
            if(lcn.equalsIgnoreCase("9999") || lcn.isEmpty())
                lcnNumber = "";
            else
                lcnNumber = " (" + lcn + ")";

            //descrizione da mostrare nella notifica
            programChannelName = programChannelName + lcnNumber;
        }

        // Example: "Name (5) | 21:00 - 22:30".
        String contentText = programChannelName+" | "+startTime+" - "+endTime;

        //recupera l'immagine
        Bitmap smallIcon = BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_cat_notif_logo);

        // Prepariamo il builder
        NotificationCompat.Builder builder =
                new NotificationCompat.Builder(context, "TV_shows_reminder")
                        .setSmallIcon(R.drawable.ic_reminder_notification)
                        .setLargeIcon(smallIcon)
                        .setContentTitle(program.getTitle())
                        .setContentText(contentText)
                        .setPriority(2);
                        builder.setDefaults(1);
                        builder.setLights(Color.BLUE, 500, 500);
                        builder.setAutoCancel(true);

        // Intent che apre il dettaglio del programma in un nuovo task
        Intent resultIntent = new Intent(context, NotificationActivity.class);
        // The program is cast to Parcelable, so ProgrammaTV must implement it or this throws
        // ClassCastException.
        resultIntent.putExtra("programmaTV", (Parcelable) program);
        resultIntent.putExtra("normalExit", false);
        // NEW_TASK is needed to start an activity from a non-activity context; CLEAR_TASK discards
        // whatever was in that task.
        resultIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);

        // Ottieni il PendingIntent
        PendingIntent pendingIntent =
                PendingIntent.getActivity(context, program.getNumericId(), resultIntent,
                        PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        builder.setContentIntent(pendingIntent);

        return builder;
    }

    /**
     * Mostra la notifica
     *
     * @param context Application context.
     * @param program The TV program to be notified.
     */
    public static void showReminderNotification(Context context, ProgrammaTV program) {

        // From Android 13 the POST_NOTIFICATIONS runtime permission is required; without it the
        // reminder is silently skipped.
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            if (ContextCompat.checkSelfPermission(context, Manifest.permission.POST_NOTIFICATIONS) != PackageManager.PERMISSION_GRANTED) {
                return;
            }
        }
        // Costruiamo la notifica
        NotificationCompat.Builder builder = buildReminderNotification(context, program);

        // L'id ci permette di aggiornare le informazioni se verrà
        // creata di nuovo la stessa notifica
        int notificationId = program.getNumericId();

        // pubblichiamo la notifica
        NotificationManagerCompat.from(context).notify(notificationId, builder.build());
    }

}
