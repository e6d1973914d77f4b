package com.dalleren.melronia.biz;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.dalleren.melronia.entities.ProgrammaTV;

/**
 * Riceve l'allarme impostato da AlarmScheduler e mostra la notifica del promemoria.
 */
public class AlarmReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        // AlarmScheduler mette il programma in un Bundle, sotto la stessa chiave "programmaTV"
        Bundle b = intent.getBundleExtra("programmaTV");
        ProgrammaTV programma = b.getParcelable("programmaTV");

        // Il canale viene creato a ogni allarme, prima della notifica: da Android 8 una notifica
        // deve avere un canale.
        NotificationHelper.createNotificationChannel2(context);
        NotificationHelper.showReminderNotification(context, programma);
    }
}
