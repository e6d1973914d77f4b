/*
 * Tests that MyFirebaseMessagingService turns a RemoteMessage with a notification payload into a
 * notification posted on channel TV_shows_reminder. Without an action, the notification's tap
 * intent targets MainActivity. With action Update, the tap intent holds a market details URI.
 * POST_NOTIFICATIONS is granted before the service is set up, and each message is built from a raw
 * Bundle instead of arriving through FCM.
 */
package com.dalleren.melronia.biz;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.dalleren.melronia.MainActivity;
import com.google.firebase.messaging.RemoteMessage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** A push message with a notification payload posts a notification opening the app, or the store on action=update. */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class PushMessageTest {

    /**
     * Uses the Bundle keys FCM delivers: gcm.n.e set to "1" marks the message as carrying a
     * notification payload, and gcm.n.body becomes its text; the action key is a plain data entry,
     * left out when null.
     */
    private static RemoteMessage message(String body, String action) {
        Bundle b = new Bundle();
        b.putString("from", "/topics/news");
        b.putString("gcm.n.e", "1");
        b.putString("gcm.n.body", body);
        if (action != null) b.putString("action", action);
        return new RemoteMessage(b);
    }

    @Test
    public void pushOpensTheAppOrTheStore() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);
        MyFirebaseMessagingService service = Robolectric.setupService(MyFirebaseMessagingService.class);
        NotificationManager nm = (NotificationManager) service.getSystemService(Context.NOTIFICATION_SERVICE);

        service.onMessageReceived(message("Nuovi canali disponibili", null));
        // getNotification(0) looks up id 0 with no tag, so the second message, read the same way
        // below, is posted under the same id and replaces the first.
        Notification n = shadowOf(nm).getNotification(0);
        assertEquals("TV_shows_reminder", n.getChannelId());
        assertEquals("Nuovi canali disponibili", n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        assertEquals(MainActivity.class.getName(), shadowOf(n.contentIntent).getSavedIntent().getComponent().getClassName());

        service.onMessageReceived(message("Aggiornamento disponibile", "Update"));
        Intent store = shadowOf(shadowOf(nm).getNotification(0).contentIntent).getSavedIntent();
        // The store intent's URI names the app's own package id.
        assertEquals("market://details?id=com.dalleren.melronia", store.getDataString());
    }
}
