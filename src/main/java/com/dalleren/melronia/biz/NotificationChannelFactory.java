/*
 * Builds a NotificationChannel (API 26+) from id, name and importance. The caller must still
 * register it with a NotificationManager.
 */
package com.dalleren.melronia.biz;

import android.app.NotificationChannel;

public abstract class NotificationChannelFactory {

    public static NotificationChannel createChannel(String id, CharSequence name, int importance) {
        NotificationChannel channel = new NotificationChannel(id, name, importance);
        return channel;
    }

}
